/*
 * Carries signaling traffic over a WebSocket. open() creates the socket, connect() sends the
 * connect request over it, and the other send methods push ready, sdp, candidate, user-defined,
 * close and health messages. Most of these are built by the shared MessageCodec. Incoming text
 * arrives at the anonymous socket listener, which reads command and commandType, records a State,
 * and posts the matching ChannelListener callback to the main thread. The codec and userId are
 * filled by connect() and by the server's connect or reconnect response, so those must come before
 * the peer messages that use them. reconnect() swaps in a fresh socket and parks a prepared
 * message until that socket connects; close() only detaches the listener, while disposeChannel()
 * closes and releases the socket.
 */
package com.weldano.playrtc.connector.channel.websocket;

import com.weldano.playrtc.SDKEnvInfo;
import com.weldano.playrtc.connector.channel.Channel;
import com.weldano.playrtc.connector.channel.ChannelListener;
import com.weldano.playrtc.util.android.ThreadUtils;
import com.weldano.playrtc.util.log.Logger;
import com.weldano.playrtc.util.net.websocket.WebSocketClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebSocketChannel implements Channel {

    /**
     * Receives every channel event. It is set by setListener and cleared by close(), so each
     * posted runnable checks it again: it may have become null between posting and running.
     */
    private ChannelListener listener = null;
    /**
     * The live socket. reconnect() replaces it and disposeChannel() sets it to null. connect,
     * sendReady, sendSdp, sendCandidate, sendUserDefined, acceptPeer and rejectPeer call send
     * without a null check, so open() must have run before them.
     */
    private WebSocketClient socket = null;
    private String channelId = null;
    /**
     * Kept so reconnect() can build a new socket to the same address that open() used.
     */
    private String serverUrl = null;
    /**
     * Id given by the server in a successful connect or reconnect response. sendSdp and
     * sendCandidate put it in their messages, and a close request is acted on only when its id
     * equals this value.
     */
    private String userId = null;
    private String token = null;
    /**
     * Non-null only from a successful reconnect() until the next onConnect runs its send. Its
     * presence is what makes onConnect send it instead of firing onOpen.
     */
    private String reconnectMessage = null;
    private String projectId = null;
    private boolean closing = false;
    private boolean connectRequested = false;
    /**
     * Created in the constructor and fed the channel id, token and uid by connect(), and the user
     * id by the connect and reconnect responses. Every outgoing message except sdp and candidate
     * is built through it.
     */
    private MessageCodec codec = null;
    /**
     * Last phase entered, either by an outgoing call or by an incoming command. reportError passes
     * it to onError so the listener can tell at which step a failure happened.
     */
    private State state = State.NONE;

    /**
     * Shared by every socket this channel creates, including the one reconnect() makes, so the
     * same dispatch handles traffic before and after a reconnect.
     */
    private WebSocketClient.Listener socketListener = new WebSocketClient.Listener() {

        @Override
        public void onConnect() {
            Logger.i("PlayRTCChannel", "WebSocketListener onConnect");
            // A pending reconnect message means this socket came from reconnect(). The message is
            // sent after 100 ms and then cleared, and onOpen is not fired; the outcome reaches the
            // listener later through onReconnect when the reconnect response arrives.
            if (null != reconnectMessage) {
                Logger.i("PlayRTCChannel", "WebsocketClient.Listener onReConnect");
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        socket.send(reconnectMessage);
                        // Clearing it means a later onConnect on this channel takes the onOpen
                        // branch unless reconnect() prepares a new message.
                        reconnectMessage = null;
                    }
                }, 100);
            } else {
                if (null != listener) {
                    // onOpen is posted with a 10 ms delay, and listener is checked again inside
                    // because close() may clear it meanwhile.
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onOpen();
                            }
                        }
                    }, 10);
                }
            }
        }

        @Override
        public void onSocketError(int errCode) {
            // The socket's errCode is not passed on. The listener gets SOCKET_ERROR with an empty
            // target, and the current state shows which phase was running.
            reportError(ErrorCode.SOCKET_ERROR, "");
        }

        @Override
        public void onDisconnect(int code, final String reason) {
            Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener onDisconnect code[%d] reason[%s]", code, reason);
            // State is left unchanged here. The listener only learns of the drop on the main
            // thread, and reconnect() can then build a new socket because the old one is no longer
            // connected.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && null != listener) {
                        listener.onDisconnect();
                    }
                }
            });
        }

        @Override
        public void onMessage(String message) {
            // Dispatches on command and then on commandType. Only the listed pairs are handled:
            // for example, a connect message with commandType req matches the connect branch but
            // does nothing, and unknown commands fall through silently. Each handled branch sets
            // state before reading fields, so an error report names the command being processed.
            JSONObject object = null;
            String command = "";
            String commandType = "";

            try {
                // Any failure to parse or to read command or commandType stops here with
                // MESSAGE_SYNTAX. The raw text is logged first so the bad input can be seen.
                object = MessageCodec.parse(message);
                command = MessageCodec.getValue(object, "command");
                commandType = MessageCodec.getValue(object, "commandType");
            } catch (JSONException ex) {
                Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener onMessage[%s]", message);
                Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                reportError(ErrorCode.MESSAGE_SYNTAX, "");
                return;
            }

            // Server reply to the connect() request.
            if (command.equals("connect")) {
                if (commandType.equals("res")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_CONNECT[%s]", message);
                    // State is set before the code check, so a rejected connect reports its error
                    // under ON_CONNECT.
                    state = State.ON_CONNECT;

                    try {
                        String code = MessageCodec.getText(object, "code");

                        // Any code other than 20001 is treated as failure and mapped by
                        // reportResponseError. For example, "40102" reaches the listener as
                        // TOKEN_INVALID with an empty target.
                        if (!code.equals("20001")) {
                            String desc = MessageCodec.getText(object, "desc");
                            reportResponseError(code, desc, "");
                            return;
                        }

                        // The assigned id goes into the codec before the listener hears of the
                        // connection, so messages the listener builds in onConnected already carry
                        // it.
                        userId = MessageCodec.getId(object, "id");
                        codec.setUserId(userId);

                        final JSONObject[] others = MessageCodec.getOthers(object);
                        JSONObject info = MessageCodec.getInfo(object);

                        // Captured in final locals so the runnable can read them after this method
                        // returns.
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onConnected(userId, others);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("on_connect")) {
                // A request from the server that other peers are present or have joined. The peer
                // list is passed to onPeerConnect, then acknowledged.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONCONNECT[%s]", message);
                    state = State.ON_PEER_CONNECT;

                    try {
                        final JSONObject[] others = MessageCodec.getOthers(object);

                        // A missing peer list is treated like malformed JSON and reported as
                        // MESSAGE_SYNTAX, and no acknowledgement is sent.
                        if(others == null) {
                            Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", "others");
                            reportError(ErrorCode.MESSAGE_SYNTAX, "");
                            return;
                        }

                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onPeerConnect(others);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }

                    // The acknowledgement is sent straight from this listener thread. A build
                    // failure is swallowed, so the listener may already know about the peers while
                    // the server gets no reply.
                    try {
                        JSONObject sendMessage = codec.buildEvent("on_connect");
                        socket.send(sendMessage.toString());
                    } catch (JSONException ex) {
                    }
                }
            } else if (command.equals("reconnect")) {
                // Reply to the message that reconnect() parked. The same success code check as for
                // connect applies, and the user id is stored again because the server may assign
                // it anew.
                if (commandType.equals("res")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_RECONNECT[%s]", message);
                    state = State.ON_RECONNECT;

                    try {
                        String code = MessageCodec.getText(object, "code");
                        String desc = MessageCodec.getText(object, "desc");

                        if (!code.equals("20001")) {
                            reportResponseError(code, desc, "");
                            return;
                        }

                        userId = MessageCodec.getId(object, "id");
                        codec.setUserId(userId);

                        final JSONObject[] others = MessageCodec.getOthers(object);
                        // Logged before notifying, so the id and peers seen after a reconnect can
                        // be matched with the onReconnect callback.
                        Logger.i((byte) 3, "PlayRTCChannel", "userId[%s] others[%s]", userId, others);
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onReconnect(others);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("on_reconnect")) {
                // The server reports that a single peer has reconnected. The peer is handed to
                // onReconnectPeer and the request is then acknowledged with an on_reconnect event.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONRECONNECT[%s]", message);
                    state = State.ON_RECONNECT_PEER;

                    try {
                        final JSONObject other = MessageCodec.getPeer(object);
                        Logger.i((byte) 3, "PlayRTCChannel", "other[%s]", other);
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onReconnectPeer(other);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_ONRECONNECT MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }

                    try {
                        JSONObject sendMessage = codec.buildEvent("on_reconnect");
                        socket.send(sendMessage.toString());
                    } catch (JSONException ex) {
                    }
                }
            } else if (command.equals("ready")) {
                // Reply to sendReady(). PEER_READY is set first so a failure code reports under
                // it, and is then overwritten once the answer is known.
                if (commandType.equals("res")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_RUREADY[%s]", message);
                    state = State.PEER_READY;

                    try {
                        String code = MessageCodec.getText(object, "code");
                        String desc = MessageCodec.getText(object, "desc");

                        if (!code.equals("20001")) {
                            reportResponseError(code, desc, "");
                            return;
                        }

                        final String status = MessageCodec.getField(object, "status");
                        final String targetId2 = MessageCodec.getField(object, "targetId");
                        boolean isAccept;
                        // Only the exact string "yes" counts as acceptance. For example, status
                        // "yes" gives PEER_PARTNER_ACCEPTED and onPeerAccept(targetId), while "no"
                        // or any other value gives PEER_PARTNER_REJECTED and
                        // onPeerReject(targetId).
                        isAccept = status.equals("yes") ? true : false;

                        Logger.i((byte) 3, "PlayRTCChannel", "status[%s] targetId[%s]", status, targetId2);
                        state = isAccept ? State.PEER_PARTNER_ACCEPTED : State.PEER_PARTNER_REJECTED;

                        if (null != listener) {
                            if (status.equals("yes")) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != listener) {
                                            listener.onPeerAccept(targetId2);
                                        }
                                    }
                                });
                            } else {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != listener) {
                                            listener.onPeerReject(targetId2);
                                        }
                                    }
                                });
                            }
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_RUREADY MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("on_ready")) {
                // A remote peer has sent ready toward this user. The listener gets the sender's
                // id, and acceptPeer or rejectPeer send the codec's peer response back.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONRUREADY[%s]", message);
                    state = State.ON_PEER_READY;

                    try {
                        final String targetId = MessageCodec.getField(object, "targetId");
                        Logger.i((byte) 3, "PlayRTCChannel", "targetId[%s]", targetId);
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onPeerReady(targetId);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_ONRUREADY MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("others")) {
                // Reply listing the other peers in the channel. It is checked against the same
                // success code as connect before onOthers is posted.
                if (commandType.equals("res")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_OTHERS[%s]", message);

                    try {
                        state = State.PEER_OTHER;
                        String code = MessageCodec.getText(object, "code");
                        String desc = MessageCodec.getText(object, "desc");

                        if (!code.equals("20001")) {
                            reportResponseError(code, desc, "");
                            return;
                        }

                        final JSONObject[] others = MessageCodec.getOthers(object);
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onOthers(others);
                                    }
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_OTHERS MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("sdp")) {
                // Incoming session description. The sender id is read from "id" and the sdp object
                // is passed through unchanged to onSdp.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_SDP[%s]", message);

                    try {
                        state = State.RECV_SDP;

                        final JSONObject sdp = MessageCodec.getSdp(object);
                        String sdpType = MessageCodec.getField(object, "type");
                        final String peerId = MessageCodec.getPeerId(object, "id");

                        if (null == listener) {
                            return;
                        }
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onSdp(peerId, sdp);
                                    }
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_SDP MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("candidate")) {
                // Incoming ICE candidate, forwarded like sdp. The whole candidate is logged, so a
                // missing candidate fails here inside the try.
                if (commandType.equals("req")) {
                    Logger.i("PlayRTCChannel", "WebSocketListener COMMAND_CANDIDATE COMMAND_TYPE_REQ");

                    try {
                        state = State.RECV_CANDIDATE;

                        final JSONObject candidate = MessageCodec.getCandidate(object);
                        final String peerId = MessageCodec.getPeerId(object, "id");
                        Logger.i((byte) 3, "PlayRTCChannel", "peerId[%s] candidate[%s]", peerId, candidate.toString());
                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onCandidate(peerId, candidate);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException COMMAND_CANDIDATE MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("close")) {
                // The server asks this user to close. It acts only when the id in the message
                // equals userId, so a close aimed at another id is logged and ignored.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_CLOSE[%s]", message);

                    try {
                        state = State.ON_CLOSE;
                        String targetId = MessageCodec.getId(object, "id");

                        if (!userId.equals(targetId)) {
                            Logger.i("PlayRTCChannel", "COMMAND_CLOSE Invalid userId[%s] targetId[%s]", userId, targetId);
                            return;
                        }

                        try {
                            final JSONObject sendMessage = codec.buildEvent("close");
                            // The close acknowledgement runs at 10 ms and onClose at 50 ms, both
                            // on the main thread, so the acknowledgement goes out first. The
                            // socket is checked again because disposeChannel() may already have
                            // dropped it by then.
                            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != socket) {
                                        socket.send(sendMessage.toString());
                                    }
                                }
                            }, 10);
                        } catch (JSONException ex) {
                            Logger.e("PlayRTCChannel", "websocket.send JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        }
                        if (null != listener) {
                            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onClose();
                                    }
                                }
                            }, 50);
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("on_close")) {
                // Another peer has left. onPeerClose gets the peer's id after 10 ms, and no
                // acknowledgement is sent for this command.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONCLOSE[%s]", message);

                    try {
                        state = State.ON_CLOSE;
                        final String targetId = MessageCodec.getField(object, "targetId");
                        Logger.i((byte) 3, "PlayRTCChannel", "targetId[%s]", targetId);
                        if (null != listener) {
                            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onPeerClose(targetId);
                                    }
                                }
                            }, 10);
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "");
                        return;
                    }
                }
            } else if (command.equals("on_userdefined")) {
                // Custom data from another peer. It is passed to onUserDefined as the raw userData
                // field, then acknowledged with an on_userdefined event.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONUSERDEFINED[%s]", message);
                    state = State.ON_USER_DEFINED;

                    try {
                        final String targetId = MessageCodec.getField(object, "targetId");
                        final String userData = MessageCodec.getField(object, "userData");

                        if (null != listener) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onUserDefined(targetId, userData);
                                    }
                                }
                            });
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        // Unlike most branches, a parse failure here is reported with the target
                        // "server" instead of an empty one.
                        reportError(ErrorCode.MESSAGE_SYNTAX, "server");
                        return;
                    }

                    try {
                        JSONObject sendMessage = codec.buildEvent("on_userdefined");
                        socket.send(sendMessage.toString());
                    } catch (JSONException ex) {
                    }
                }
            } else if (command.equals("on_p2pclose")) {
                // A peer ended its peer-to-peer link without leaving the channel. onPeerP2pClose
                // fires after 10 ms and an on_p2pclose event is sent back.
                if (commandType.equals("req")) {
                    Logger.i((byte) 3, "PlayRTCChannel", "WebSocketListener COMMAND_ONP2PCLOSE[%s]", message);
                    state = State.PEER_ON_CLOSE;

                    try {
                        final String targetId = MessageCodec.getField(object, "targetId");
                        Logger.i((byte) 3, "PlayRTCChannel", "targetId[%s]", targetId);
                        if (null != listener) {
                            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onPeerP2pClose(targetId);
                                    }
                                }
                            }, 10);
                        }

                    } catch (JSONException ex) {
                        Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
                        reportError(ErrorCode.MESSAGE_SYNTAX, "server");
                        return;
                    }

                    try {
                        JSONObject sendMessage = codec.buildEvent("on_p2pclose");
                        socket.send(sendMessage.toString());
                    } catch (JSONException ex) {
                    }
                }
            } else if (command.equals("health")) {
                // Health replies are only logged. They leave state unchanged and send nothing
                // back.
                Logger.i("PlayRTCChannel", "WebsocketClient onMessage COMMAND_HEALTHCHECK....");
            }
        }
    };

    public WebSocketChannel() {
        // The codec exists from construction on, so connect() can fill it with no extra setup
        // step.
        codec = new MessageCodec();
    }


    /**
     * Unlike the other callbacks, onError is called directly on the current thread, which may be
     * the socket's thread, and is not posted. With no listener set, the error is dropped.
     */
    private void reportError(ErrorCode errorCode, String targetId) {
        if (null != listener) {
            listener.onError(targetId, state, errorCode);
        }
    }

    // Maps a server response code to an error code and reports it to the listener.
    private void reportResponseError(String code, String desc, String peerId) {
        // NONE is kept for codes not listed below. For example, "40103" becomes TOKEN_EXPIRED,
        // both "40001" and "40401" become MESSAGE_SYNTAX, and an unlisted code such as "50000" is
        // reported as NONE with empty text. The text in msgSttx only goes to the log.
        ErrorCode sktErrCode = ErrorCode.NONE;
        String msgSttx;
        if(code.equals("40001")) {
            sktErrCode = ErrorCode.MESSAGE_SYNTAX;
            msgSttx = "MESSAGE_SYNTAX_ERROR";
        } else if(code.equals("40101")) {
            sktErrCode = ErrorCode.PROJECTID_INVALID;
            msgSttx = "PROJECTID_INVALID";
        } else if(code.equals("40102")) {
            sktErrCode = ErrorCode.TOKEN_INVALID;
            msgSttx = "TOKEN_INVALID";
        } else if(code.equals("40103")) {
            sktErrCode = ErrorCode.TOKEN_EXPIRED;
            msgSttx = "TOKEN_EXPIRED";
        } else if(code.equals("40104")) {
            sktErrCode = ErrorCode.CHANNELID_INVALID;
            msgSttx = "CHANNELID_INVALID";
        } else if(code.equals("40105")) {
            sktErrCode = ErrorCode.PEERID_INVALID;
            msgSttx = "PEERID_INVALID";
        } else if(code.equals("40106")) {
            sktErrCode = ErrorCode.STATUS_INVALID;
            msgSttx = "STATUS_INVALID";
        } else if(code.equals("40401")) {
            sktErrCode = ErrorCode.MESSAGE_SYNTAX;
            msgSttx = "UNKNOWN_URI";
        } else if(code.equals("90012")) {
            sktErrCode = ErrorCode.REGISTRATION_PEER_ALREADY;
            msgSttx = "REGISTRATION_PEER_ALREADY";
        } else {
            msgSttx = "";
        }

        Logger.i((byte) 3, "PlayRTCChannel", "resErrorCode peerId[%s] code[%s] desc[%s]", peerId, code, desc);
        Logger.i((byte) 3, "PlayRTCChannel", "sendMessageDelayed :: EVENT_HANDLER_ERROR peerId[%s] code[%s] desc[%s]", peerId, sktErrCode, msgSttx);
        // Every caller passes an empty peerId, so these errors reach the listener with an empty
        // target.
        reportError(sktErrCode, peerId);
    }

    @Override
    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public void open(String serverUrl) {
        Logger.i((byte) 3, "PlayRTCChannel", "open[%s]...", serverUrl);
        // The state becomes OPEN before the socket exists, so a socket error during connection is
        // reported under OPEN.
        this.state = State.OPEN;

        this.serverUrl = serverUrl;
        // The socket reports back through socketListener; its onConnect is what ends up as the
        // listener's onOpen.
        this.socket = new WebSocketClient(serverUrl, socketListener);
        this.socket.connect();
    }

    @Override
    public boolean connect(final String channelId, final String token, String projectId, SDKEnvInfo envInfo) {
        Logger.i((byte) 3, "PlayRTCChannel", "connect channelId[%s]...", channelId);
        this.connectRequested = true;
        this.state = State.CONNECT;

        this.channelId = channelId;
        this.token = token;
        this.projectId = projectId;
        // The codec must hold the channel id, token and uid (the caller passes the uid under the
        // name projectId) before any build call. Every later message is built from these values.
        codec.setChannelId(this.channelId);
        codec.setToken(this.token);
        codec.setUid(this.projectId);

        try {
            JSONObject sendMessage = codec.buildConnect(envInfo);
            this.socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "websocket.send JSONException[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendReady(String peerId) {
        Logger.i((byte) 3, "PlayRTCChannel", "ready peerId[%s]", peerId);
        // Marks PEER_READY before sending. The peer's answer later moves the state to accepted or
        // rejected in the ready response branch.
        this.state = State.PEER_READY;

        try {
            JSONObject sendMessage = codec.buildReady(peerId);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "websocket.send JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendSdp(String peerId, String sdpType, JSONObject jsonSdp) {
        this.state = State.SEND_SDP;

        Logger.i((byte) 3, "PlayRTCChannel", "sendSdp peerId[%s] sdpType[%s]...", peerId, sdpType);
        try {
            // Built by a static codec method from the token and userId fields, not from the
            // codec's stored values. userId is set only after a successful connect or reconnect
            // response, so sdp should follow one.
            JSONObject sendMessage = MessageCodec.buildSdp(token, userId, peerId, sdpType, jsonSdp);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendCandidate(String peerId, JSONObject jsonCandidate) {
        this.state = State.SEND_CANDIDATE;

        Logger.i((byte) 3, "PlayRTCChannel", "sendCandidate peerId[%s]...", peerId);
        try {
            // Uses the same token and userId fields as sendSdp, and so relies on the same earlier
            // connect or reconnect response.
            JSONObject sendMessage = MessageCodec.buildCandidate(token, userId, peerId, jsonCandidate);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendUserDefined(String[] peerIds, String jsonData) {
        // All listed peer ids go into one message built by the codec.
        Logger.i((byte) 3, "PlayRTCChannel", "userdefined peerIds[%s] data[%s]", peerIds, jsonData);
        this.state = State.USER_DEFINED;

        try {
            JSONObject sendMessage = codec.buildUserDefined(peerIds, jsonData);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException peerIds[%s] MESSAGE_SYNTAX[%s]", peerIds, ex.getLocalizedMessage());
            // The loop runs once, with i equal to 0, so the build error is reported only for the
            // first peer id.
            for (int i = 0; i <= 0; i++) {
                reportError(ErrorCode.MESSAGE_SYNTAX, peerIds[i]);
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean deleteChannel() {
        Logger.i("PlayRTCChannel", "deleteChannel");

        try {
            // The state becomes ON_CLOSE before the send, so a build failure is reported under the
            // closing phase.
            closing = true;
            this.state = State.ON_CLOSE;
            JSONObject message = codec.buildDeleteChannel();

            // With no socket, nothing can be sent, so onClose is delivered after 100 ms and the
            // caller still sees the channel close.
            if(null != socket) {
                socket.send(message.toString());
            } else {
                if (null != listener) {
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onClose();
                            }
                        }
                    }, 100);
                }
            }

        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException deleteChannel MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            // A build failure still ends in onClose. The return value tells whether that callback
            // will happen: true with a listener, false without one.
            if (null != listener) {
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onClose();
                        }
                    }
                }, 100);
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean disconnectChannel(String targetId) {
        Logger.i("PlayRTCChannel", "disconnectChannel");

        try {
            closing = true;
            this.state = State.ON_CLOSE;
            // Same pattern as deleteChannel, but the message built is a disconnect for targetId.
            JSONObject message = codec.buildDisconnect(targetId);

            if(null != socket) {
                socket.send(message.toString());
            } else {
                // Without a socket, the close is delivered after 100 ms as in deleteChannel.
                if (null != listener) {
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onClose();
                            }
                        }
                    }, 100);
                }
            }

        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException disconnectChannel MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            // As in deleteChannel, the result tells whether onClose was scheduled: true only when
            // a listener exists.
            if (null != listener) {
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onClose();
                        }
                    }
                }, 100);
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean reconnect(final SDKEnvInfo envInfo) {
        if(this.socket == null || this.socket.isConnected()) { // no socket yet, or websocket still connected
            return false;
        }

        // After this guard, the previous socket exists but is no longer connected. It is replaced
        // below without being closed or released.
        this.state = State.RECONNECT;

        try {
            // sent once the new socket reports onConnect
            this.reconnectMessage = codec.buildReconnect(envInfo).toString();
        } catch (JSONException ex) {
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        // reconnectMessage is assigned before connect() so that the new socket's onConnect finds
        // it and sends it instead of firing onOpen.
        this.socket = new WebSocketClient(serverUrl, socketListener);
        this.socket.connect();

        return true;
    }

    @Override
    public boolean close() {
        Logger.i("PlayRTCChannel", "close");
        // Only detaches the listener; the socket stays open. Runnables already posted see a null
        // listener and do nothing, and later errors are dropped by reportError.
        this.listener = null;
        this.state = State.CLOSE;

        return true;
    }

    @Override
    public boolean disposeChannel() {
        Logger.i("PlayRTCChannel", "disposeChannel");
        // Calling this again after disposal just returns true, because the socket reference was
        // already cleared.
        if(null == socket)
            return true;

        this.state = State.CLOSE;

        // Close, release, then drop the reference. Afterwards sendHealthCheck and the
        // deleteChannel and disconnectChannel paths see a null socket instead of a released one.
        socket.close();
        socket.release();
        socket = null;

        return true;
    }

    @Override
    public boolean acceptPeer(String remotePeerId) {
        Logger.i((byte) 3, "PlayRTCChannel", "accept peerId[%s]", remotePeerId);
        // State is set optimistically before the response is built, so a build failure reports
        // under PEER_PARTNER_ACCEPTED.
        this.state = State.PEER_PARTNER_ACCEPTED;
        try {
            // true marks acceptance of the peer who sent ready; rejectPeer builds the same
            // response with false.
            JSONObject sendMessage = codec.buildPeerResponse(remotePeerId, true);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "websocket.send JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean rejectPeer(String remotePeerId) {
        Logger.i((byte) 3, "PlayRTCChannel", "reject peerId[%s]", remotePeerId);
        // Mirrors acceptPeer, but passes false and records PEER_PARTNER_REJECTED.
        this.state = State.PEER_PARTNER_REJECTED;
        try {
            JSONObject sendMessage = codec.buildPeerResponse(remotePeerId, false);
            socket.send(sendMessage.toString());
        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendHealthCheck() {
        try {
            JSONObject message = codec.buildHealthCheck();

            // With no socket, nothing is sent and the call still returns true. Only a build
            // failure returns false, reporting MESSAGE_SYNTAX with the text "sendHealthCheck Fail"
            // as its target.
            if (null != socket) {
                socket.send(message.toString());
            }

        } catch (JSONException ex) {
            Logger.e("PlayRTCChannel", "JSONException sendHealthCheck MESSAGE_SYNTAX[%s]", ex.getLocalizedMessage());
            reportError(ErrorCode.MESSAGE_SYNTAX, "sendHealthCheck Fail");
            return false;
        }

        return true;
    }
}
