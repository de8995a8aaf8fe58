/*
 * Builds and reads the JSON signaling messages, which have the shape {header:{command,
 * commandType, token, expireTime, broadcast, sender, receiver}, body:{...}}. Static readers pull a
 * field out of a received message by its path, such as header.sender or body.data.others. buildSdp
 * and buildCandidate are static and take the token and peer ids as arguments. The instance
 * builders instead read channelId, token, peerId and uid, which the setters store, so those
 * setters have to run before building. Every builder assembles its message from buildHeader,
 * buildPeerJson and one of the two route helpers.
 */
package com.weldano.playrtc.connector.channel.websocket;

import com.weldano.playrtc.SDKEnvInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageCodec {
    /**
     * These static finals are declared null, so every builder that passes sdkEnvInfo or
     * serverTargets passes null. buildPeerJson then adds no env block, and the route helpers add
     * no targets array.
     */
    public static final String projectId = null;
    /**
     * Per-instance state read when a builder is called. Each value stays null until its setter
     * runs, and org.json's put removes a key whose value is null, so an unset field simply
     * disappears from the message.
     */
    private String channelId = null;
    private String token = null;
    private String peerId = null;
    private String uid = null;
    public static final SDKEnvInfo sdkEnvInfo = null;
    public static final String[] serverTargets = null;
    public static final JSONObject emptyPayload = null;

    /**
     * Wraps the JSONObject constructor, so malformed or non-object text throws JSONException
     * rather than returning null.
     */
    public static JSONObject parse(String jsonStr) throws JSONException {
        JSONObject returnValue = new JSONObject(jsonStr);

        return returnValue;
    }

    /**
     * Reads header.<fieldName>, for example getValue(msg, "command") returns "sdp" for a message
     * built by buildSdp. A missing header or field throws JSONException.
     */
    public static String getValue(JSONObject jsonObject, String fieldName)
            throws JSONException {
        JSONObject header = jsonObject.getJSONObject("header");

        return header.getString(fieldName);
    }

    /**
     * Reads header.sender.<fieldName>, which is where buildPeerJson puts the sender's type and id.
     */
    public static String getPeerId(JSONObject jsonObject, String fieldName)
            throws JSONException {
        JSONObject header = jsonObject.getJSONObject("header");

        return header.getJSONObject("sender").getString(fieldName);
    }

    /**
     * Reads header.receiver.<fieldName>, the object that the route helpers produce.
     */
    public static String getId(JSONObject jsonObject, String fieldName)
            throws JSONException {
        JSONObject header = jsonObject.getJSONObject("header");

        return header.getJSONObject("receiver").getString(fieldName);
    }

    /**
     * istOpt is stored under "broadcast". Health checks and user-defined messages pass "no", and
     * the others pass "none". A null token drops the token key.
     */
    private static JSONObject buildHeader(String command, String commandType, String token,
                                         String expireTime, String istOpt)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        /* Parameter Type Setting */
        jsonObject.put("command", command);
        jsonObject.put("commandType", commandType);
        jsonObject.put("token", token);
        jsonObject.put("expireTime", expireTime);
        jsonObject.put("broadcast", istOpt);

        return jsonObject;
    }

    /**
     * Builds a receiver object with type and id. The targets array is added only when targetIds is
     * non-null. For example {"a","b"} gives targets [{id:"a"},{id:"b"}], an empty array gives
     * targets [], and null gives no targets key.
     */
    private static JSONObject buildServerRoute(String senderType, String senderId,
                                               String[] targetIds)
            throws JSONException {
        JSONObject jsonObjReceiver = new JSONObject();

        jsonObjReceiver.put("type", senderType);
        jsonObjReceiver.put("id", senderId);

        JSONArray targets = new JSONArray();
        if (targetIds != null) {
            for (String targetId : targetIds) {
                JSONObject target = new JSONObject();
                target.put("id", targetId);
                targets.put(target);
            }
            jsonObjReceiver.put("targets", targets);
        }

        return jsonObjReceiver;
    }

    /**
     * Produces the same JSON shape as buildServerRoute. Only buildUserDefined uses it, for the
     * sender side.
     */
    private static JSONObject buildTargetedRoute(String senderType, String senderId,
                                                 String[] targetIds)
            throws JSONException {
        JSONObject jsonObjSender = new JSONObject();

        jsonObjSender.put("type", senderType);
        jsonObjSender.put("id", senderId);

        if (targetIds != null) {
            JSONArray targets = new JSONArray();

            for (String targetId : targetIds) {
                JSONObject target = new JSONObject();
                target.put("id", targetId);
                targets.put(target);
            }
            jsonObjSender.put("targets", targets);
        }

        return jsonObjSender;
    }

    /**
     * Writes type and id. When sdkEnvInfo is non-null, it also nests env with platformType,
     * browser {name, version}, networkType and sdk {type, version}, all read from the SDKEnvInfo
     * getters.
     */
    private static JSONObject buildPeerJson(
            String peerType, String peerId, SDKEnvInfo sdkEnvInfo) throws JSONException {
        JSONObject jsonObjSender = new JSONObject();

        jsonObjSender.put("type", peerType);
        jsonObjSender.put("id", peerId);

        if (sdkEnvInfo != null) {
            JSONObject envInfo = new JSONObject();

            envInfo.put("platformType", sdkEnvInfo.getPlatformType());
            JSONObject browser = new JSONObject();
            browser.put("name", sdkEnvInfo.getBrowserType());
            browser.put("version", sdkEnvInfo.getBrowserVersion());
            envInfo.put("browser", browser);
            envInfo.put("networkType", sdkEnvInfo.getNetworkType());
            JSONObject sdk = new JSONObject();
            sdk.put("type", sdkEnvInfo.getSdkType());
            sdk.put("version", sdkEnvInfo.getSdkVersion());
            envInfo.put("sdk", sdk);

            jsonObjSender.put("env", envInfo);
        }

        return jsonObjSender;
    }

    /**
     * The sdp object travels as a string at body.data.sdp, so getSdp has to parse it back;
     * change the two together. A null sdp throws NullPointerException at toString.
     */
    public static JSONObject buildSdp(String token, String senderId, String receiverId,
                                             String sdpType, JSONObject sdp)
            throws JSONException {
        JSONObject totalJson = new JSONObject();

        // The token comes from the argument, not from the instance field, which is why this
        // builder can be static.
        JSONObject jsonObjHeader = buildHeader("sdp", "req", token, "none", "none");

        // The static sdkEnvInfo is passed here, so the sender carries no env. The same applies to
        // buildCandidate.
        jsonObjHeader.put("sender", buildPeerJson("peer", senderId, sdkEnvInfo));
        jsonObjHeader.put("receiver", buildServerRoute("peer", receiverId, serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("type", sdpType);
        jsonObjData.put("sdp", sdp.toString());
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHeader);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * Reverse of buildSdp: reads body.data.sdp as a string and parses it into an object.
     */
    public static JSONObject getSdp(JSONObject jsonObject) throws JSONException {
        JSONObject body = jsonObject.getJSONObject("body");
        JSONObject jsonObjData = body.getJSONObject("data");

        return parse(jsonObjData.getString("sdp"));
    }

    /**
     * The candidate also travels as a string, at body.data.candidate, and getCandidate reverses
     * it. A null candidate throws NullPointerException.
     */
    public static JSONObject buildCandidate(String token, String sender, String receiver,
                                                   JSONObject candidate) throws JSONException {
        JSONObject totalJson = new JSONObject();

        JSONObject jsonObjHeader = buildHeader("candidate", "req", token, "none", "none");

        jsonObjHeader.put("sender", buildPeerJson("peer", sender, sdkEnvInfo));
        jsonObjHeader.put("receiver", buildServerRoute("peer", receiver, serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("candidate", candidate.toString());
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHeader);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * The candidate string must be JSON object text, so a value not produced by buildCandidate's
     * toString can throw JSONException.
     */
    public static JSONObject getCandidate(JSONObject jsonObject) throws JSONException {
        JSONObject body = jsonObject.getJSONObject("body");
        JSONObject data = body.getJSONObject("data");

        return parse(data.getString("candidate"));
    }

    /**
     * Reads body.data.<fieldName>, for example "channelId" from any instance-built message or
     * "userData" from buildUserDefined.
     */
    public static String getField(JSONObject jsonObject, String fieldName) throws JSONException {
        JSONObject header = jsonObject.getJSONObject("body");
        JSONObject data = header.getJSONObject("data");

        return data.getString(fieldName);
    }

    /**
     * Reads body.header.<fieldName>. Among the messages built here, only on_ready and
     * buildEvent fill body.header.
     */
    public static String getText(JSONObject jsonObject, String fieldName)
            throws JSONException {
        JSONObject bodyHeader = jsonObject.getJSONObject("body").getJSONObject("header");

        return bodyHeader.getString(fieldName);
    }

    /**
     * Returns the single entry of body.data.others. It returns null when others is absent, JSON
     * null, or holds a count other than one.
     */
    public static JSONObject getPeer(JSONObject message) throws JSONException {
        JSONObject ret = null;
        JSONObject body = message.getJSONObject("body");
        if (body != null && body.has("data")) {
            JSONObject data = body.getJSONObject("data");

            if (data.has("others") && !data.isNull("others")) {
                JSONArray others = data.getJSONArray("others");
                // Exactly one element is required, so a list of two peers yields null and not the
                // first peer.
                if (others.length() == 1) {
                    ret = others.getJSONObject(0);
                } else {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Copies body.data.others into an array in the same order. An absent or null others returns
     * null, and an empty list returns a zero-length array, so callers must handle both cases.
     */
    public static JSONObject[] getOthers(JSONObject message) throws JSONException {
        JSONObject total = null;
        JSONObject body = message.getJSONObject("body");
        if (body != null && body.has("data")) {
            JSONObject data = body.getJSONObject("data");

            if (data.has("others") && !data.isNull("others")) {
                JSONArray others = data.getJSONArray("others");
                int cnt = others.length();
                JSONObject[] result = new JSONObject[cnt];
                for (int i = 0; i < cnt; i++) {
                    result[i] = others.getJSONObject(i);
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Returns the body.data.envConstraints object, or null when it is absent or JSON null. A
     * missing body throws JSONException.
     */
    public static JSONObject getInfo(JSONObject message) throws JSONException {
        JSONObject envConstraint = null;

        JSONObject body = message.getJSONObject("body");
        if (body != null && body.has("data")) {
            JSONObject data = body.getJSONObject("data");

            if (data.has("envConstraints") && !data.isNull("envConstraints")) {
                envConstraint = data.getJSONObject("envConstraints");
            }
        }

        return envConstraint;
    }

    /**
     * 채널생성에 필요한 요청 메시지를 생성한다.
     *
     * @param senderInfo SDK 환경정보
     * @return 요청 메시지
     * @throws JSONException
     */
    public final JSONObject buildConnect(SDKEnvInfo senderInfo)
            throws JSONException {
        // The SDKEnvInfo argument, not the static field, reaches buildPeerJson, so this is the
        // message whose sender carries an env block when senderInfo is non-null.
        JSONObject totalJson = new JSONObject();
        /* Header Part Processing */
        JSONObject jsonObjHead = buildHeader("connect", "req", token, "none", "none");

        // The sender id is the literal "none", and the peerId field is not read here.
        JSONObject dummyPeerId = buildPeerJson("peer", "none", senderInfo);
        jsonObjHead.put("sender", dummyPeerId);
        JSONObject jsonObjRecv = buildServerRoute("server", "none", serverTargets);
        jsonObjHead.put("receiver", jsonObjRecv);

        /* Body Part Processing */
        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        // uid and channelId come from setUid and setChannelId. If either is still null, its key is
        // left out of body.data.
        jsonObjData.put("uid", uid);
        jsonObjData.put("channelId", channelId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * Builds a reconnect request with the same layout as buildConnect, except that it uses the
     * stored peerId as sender and sends only channelId in the body, with no uid.
     */
    public final JSONObject buildReconnect(SDKEnvInfo senderInfo)
            throws JSONException {
        JSONObject totalJson = new JSONObject();
        /* Header Part Processing */
        JSONObject jsonObjHead = buildHeader("reconnect", "req", token, "none", "none");
        // The sender id is the field set by setUserId, so that setter must run before a reconnect
        // is built.
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, senderInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        /* Body Part Processing */
        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("channelId", channelId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * 채널 종료 요청 메시지를 생성한다.
     *
     * @return 요청 메시지
     * @throws JSONException
     */
    public final JSONObject buildDeleteChannel() throws JSONException {
        JSONObject totalJson = new JSONObject();

        /* Header Part Processing */
        JSONObject jsonObjHead = buildHeader("channel_close", "req", token, "none", "none");
        // Uses the stored peerId field as the sender, unlike buildDisconnect, which takes its id
        // from the parameter.
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("channelId", channelId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * The sender id is the peerId argument, which hides the field, not the id set by setUserId.
     */
    public final JSONObject buildDisconnect(String peerId) throws JSONException {
        JSONObject totalJson = new JSONObject();

        JSONObject jsonObjHead = buildHeader("peer_close", "req", token, "none", "none");
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        /* Body Part Processing */
        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        // The body carries only channelId. Which peer closes is identified solely by the header
        // sender.
        jsonObjData.put("channelId", channelId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * on_ready 응답 메시지를 생성한다.
     *
     * @return 응답 메시지
     * @throws JSONException
     */
    public final JSONObject buildPeerResponse(String partnerId, boolean isReady)
            throws JSONException {
        // This is a response (commandType "res") to the on_ready command. The peer ids reach the
        // server only through the sender header and body.data.targetId.
        JSONObject totalJson = new JSONObject();
        JSONObject jsonObjHead = buildHeader("on_ready", "res", token, "none", "none");
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjBodyHead = new JSONObject();
        // The code and desc are fixed strings, so this message never signals failure in
        // body.header.
        jsonObjBodyHead.put("code", "20001");
        jsonObjBodyHead.put("desc", "SUCCESS");
        jsonObjBody.put("header", jsonObjBodyHead);

        JSONObject jsonObjData = new JSONObject();
        // isReady maps to "yes" or "no". For example, rejecting partner "p2" gives status "no"
        // with targetId "p2".
        jsonObjData.put("status", isReady ? "yes" : "no");
        jsonObjData.put("channelId", channelId);
        jsonObjData.put("targetId", partnerId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * The partner id travels as body.data.targetId, and the receiver is always the server, not the
     * partner.
     */
    public final JSONObject buildReady(String partnerId) throws JSONException {
        JSONObject totalJson = new JSONObject();
        JSONObject jsonObjHead = buildHeader("ready", "req", token, "none", "none");
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("channelId", channelId);
        jsonObjData.put("targetId", partnerId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * SDK 수신상태 Health Check 요청 메시지를 생성한다.
     *
     * @return 요청 메시지
     * @throws JSONException
     */
    public final JSONObject buildHealthCheck() throws JSONException {
        JSONObject totalJson = new JSONObject();
        // Broadcast is "no", and the body is an empty object, so the message carries only the
        // header with token and sender.
        JSONObject jsonObjHead = buildHeader("health", "req", token, "none", "no");
        jsonObjHead.put("sender", buildPeerJson("peer", peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);
        return totalJson;
    }


    /**
     * 주어진 command 에 대한 응답 메시지를 생성한다.
     *
     * @return 응답 메시지
     * @throws JSONException
     */
    public final JSONObject buildEvent(String command) throws JSONException {
        JSONObject totalJson = new JSONObject();
        // The caller's command string becomes the header command with commandType "res". Token and
        // peer id are read from the instance fields.
        JSONObject jsonObjHead = buildHeader(command, "res", this.token, "none", "none");
        jsonObjHead.put("sender", buildPeerJson("peer", this.peerId, sdkEnvInfo));
        jsonObjHead.put("receiver", buildServerRoute("server", "none", serverTargets));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjBodyHead = new JSONObject();
        // A fixed code and SUCCESS are placed in body.header, which getText can read back.
        jsonObjBodyHead.put("code", "20002");
        jsonObjBodyHead.put("desc", "SUCCESS");
        jsonObjBody.put("header", jsonObjBodyHead);
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("channelId", channelId);
        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }


    /**
     * 사용자 정의 메시지 전송 요청 메시지를 생성한다.
     *
     * @param targetIds    target peer 아이디들로 구성된 배열
     * @param userDefined  목적지 Peer 들이 처리할 사용자 메시지
     * @return 요청 메시지
     * @throws JSONException
     */
    public final JSONObject buildUserDefined(String[] targetIds, String userDefined)
            throws JSONException {
        JSONObject totalJson = new JSONObject();
        JSONObject jsonObjHead = buildHeader("userdefined", "req", token, "none", "no");
        // The sender is built with serverTargets, which is null, so it holds only type and peerId.
        JSONObject jsonObjSender = buildTargetedRoute("peer", peerId, serverTargets);
        jsonObjHead.put("sender", jsonObjSender);
        // The receiver is the server, and the addressed peers are listed as its targets. For
        // example {"p1","p2"} gives two target entries, and a null array gives none.
        jsonObjHead.put("receiver", buildServerRoute("server", "none", targetIds));

        JSONObject jsonObjBody = new JSONObject();
        JSONObject jsonObjData = new JSONObject();
        jsonObjData.put("channelId", channelId);
        jsonObjData.put("userData", userDefined);

        jsonObjBody.put("data", jsonObjData);

        totalJson.put("header", jsonObjHead);
        totalJson.put("body", jsonObjBody);

        return totalJson;
    }

    /**
     * The four setters overwrite state that the instance builders read, and the static builders
     * ignore it. A message built earlier does not change when a setter runs later.
     */
    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public final void setToken(String token) {
        this.token = token;
    }

    public final void setUserId(String peerId) {
        this.peerId = peerId;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }
}
