/*
 * Wraps a WebRTC peer connection stack behind the PlayRTC interface and tracks the session's
 * progress in one shared bitmask. The constructor checks the observer, the Android context and the
 * platform level, initialises the peer connection library, records the network type and can start
 * audio routing. createChannel or connectChannel then asks the service helper to create or join a
 * channel, stores the reply in the config, starts a periodic TURN refresh, builds a
 * PlayRTCConnector and connects it. The inner ConnectorObserver turns the connector's integer
 * status and error codes into PlayRTCStatus and PlayRTCCode values, ORs them into statusFlags and
 * forwards them to the application observer. Later calls such as accept, reject, userCommand and
 * startStatsReport are gated on those bits, and close or a channel-close event tears the session
 * down.
 */
package com.weldano.playrtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldano.playrtc.config.PlayRTCConfig;
import com.weldano.playrtc.config.PlayRTCVideoConfig;
import com.weldano.playrtc.config.impl.PlayRTCAudioConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCBandWidthConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCDataConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCICEServerConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCLogConfigImpl;
import com.weldano.playrtc.config.impl.PlayRTCVideoConfigImpl;
import com.weldano.playrtc.connector.PlayRTCConnector;
import com.weldano.playrtc.connector.PlayRTCConnectorObserver;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperAdapter;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperListener;
import com.weldano.playrtc.exception.RequiredConfigMissingException;
import com.weldano.playrtc.exception.RequiredParameterMissingException;
import com.weldano.playrtc.exception.UnsupportedPlatformVersionException;
import com.weldano.playrtc.observer.PlayRTCObserver;
import com.weldano.playrtc.observer.PlayRTCStatsReportObserver;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCMedia;
import com.weldano.playrtc.util.log.Logger;
import com.weldano.playrtc.util.log.PlayRTCLogEntry;
import com.weldano.playrtc.util.android.ElapsedTimer;
import com.weldano.playrtc.util.android.NetworkTypeUtil;
import com.weldano.playrtc.util.android.PlayRTCAudioManager;
import com.weldano.playrtc.util.android.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from create. One instance carries one channel session, and close resets the
 * config to defaults.
 */
public final class PlayRTCImpl implements PlayRTC {
	// config
	private PlayRTCClient context = null;
	/**
	 * Set from the argument in connectChannel, or from the server reply in createChannel, and
	 * stays "" until then.
	 */
	private String              channelId = "";
	/**
	 * "connect" or "create" once a channel request is issued, and "none" after deleteChannel or
	 * disconnectChannel. createChannel passes it to onConnectChannel, while connectChannel passes
	 * the literal "connect".
	 */
	private String				channelMode = "none"; 
	/**
	 * Records which teardown the application asked for: "delete" from deleteChannel, "disconnect"
	 * from disconnectChannel, and "none" otherwise. onCloseChannel hands it to onDisconnectChannel
	 * so the application can tell why the channel closed.
	 */
	private String              pendingAction = "none";
	/**
	 * Taken from "peer.uid" in the options sent with a channel request. It becomes the user id
	 * passed to connector.connect, and "none" is used when it is empty.
	 */
	private String              peerUid = "";
	/**
	 * Wall-clock milliseconds at the start of createChannel or connectChannel. In debug mode the
	 * PEER success status shows the time elapsed since then.
	 */
	private long                connectStartTime = 0;
	/**
	 * Non-null only while the TURN refresh timer runs. startTurnUpdateTick checks it so a second
	 * timer is never created, and stopTurnUpdateTick clears it.
	 */
	private ElapsedTimer        turnUpdateTimer = null;
	
	/**
	 * Non-null only between startAudioManager and stopAudioManager, so both calls can be repeated
	 * without effect.
	 */
	private PlayRTCAudioManager audioManager = null;
	/**
	 * Created lazily by initServiceHelper on the first channel request or query, then reused for
	 * the life of the instance.
	 */
	private PlayRTCServiceHelperAdapter serviceHelper = null;
	
	/**
	 * Left package-private and cleared after onDisconnectChannel is delivered. Every dispatch
	 * checks it for null, so events arriving after that point are dropped.
	 */
	PlayRTCObserver observer = null;
	
	/**
	 * Read only in the constructor, where it is still false on a fresh instance, so core
	 * initialisation is attempted on every construction.
	 */
	private boolean             coreReady = false;
	
	/**
	 * Created when a channel reply succeeds and set to null by close. Most public methods return a
	 * default value when it is null.
	 */
	private PlayRTCConnector    connector = null;
	
	/**
	 * Replaced together with the connector on each successful channel reply.
	 */
	private ConnectorObserver   connectorObserver = null;
	
	/**
	 * Bitmask of PlayRTCStatus values, where each status's value is one bit. Bits are mostly only
	 * added. ChannelStart is cleared when a channel request fails, and PeerDisconnected is cleared
	 * when PeerConnected arrives.
	 */
	private int statusFlags = PlayRTCStatus.None.value;
	
	/**
	 * The observer and context checks throw before any logging config is applied, so a failure
	 * here leaves no start banner in the log.
	 */
	private PlayRTCImpl( final PlayRTCConfig config, PlayRTCObserver observer ) throws UnsupportedPlatformVersionException, RequiredParameterMissingException {
		this.statusFlags = PlayRTCStatus.None.value;
		
		this.context = new PlayRTCClient();
		this.context.setConfig( (PlayRTCConfigImpl)config );
		
		// 콜백 확인
		if( observer == null ) {
			// A null observer is rejected outright because every later result is delivered only
			// through it.
			throw new RequiredParameterMissingException("Missing a required input parameters. PlayRTCObserver is null.");
		}
		
		if( this.context.getContext() == null) {
			Logger.error("PlayRTC", "the required parameter \"Context\" does not exist.");
			throw new RequiredParameterMissingException("the required parameter \"Context\" does not exist.");
		}

		// 플랫폼 확인
		int version = PlayRTCClient.getAndroidVersion();
		// API level 16 is the floor: level 15 throws, level 16 passes.
		if( version < 16) {
			throw new UnsupportedPlatformVersionException("PlayRTC is required platform minimum-version 16, but current android version is " + version);
		}
		
		// The logger is configured from the config's log section before the first info line, so
		// the banner already follows the configured levels and outputs.
		Logger.setConfig( (PlayRTCLogConfigImpl)this.context.getConfig().log );
		
		Logger.info("PlayRTC", "\n\n=================== PlayRTC Start... ===================\n\n");
		
		// 콜백 보관
		this.observer = observer;
		
		// The Initialize bit is set before core initialisation, so it stays set even if that step
		// fails.
		this.addStatus( PlayRTCStatus.Initialize );
		
		if( this.coreReady == false ) {
			// 라이브러리 초기화
			this.coreReady = PeerConnectionCreator.getInstance().initialize(this.context);
			
			// A failed initialisation does not throw. The constructor returns early, create still
			// hands the instance back, the network type is never set and the audio manager never
			// starts. The error reaches the observer asynchronously on the main thread.
			if( this.coreReady == false ) {
				Logger.error("PlayRTC", "status[INITIALIZE] PlayRTCCore initialize failed....");
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null) {
							PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.Initialize, PlayRTCCode.InitializeFail, "PlayRTCCore initialize failed");
						}
					}
				});
				return ;
			}
		}
		
		// 네트워크 체크 
		if( this.context.getContext() != null ) {
			// Wi-Fi is tested first, then 4G, then 3G. A device that matches several reports the
			// first match, for example "wf" when both Wi-Fi and 4G are true. The code is sent as
			// "networkType" in the channel env and in failure log entries, and is "" when nothing
			// matches.
			if( NetworkTypeUtil.isWifi(this.context.getContext()) ) { // Wifi
				this.context.setNetworkType("wf");
			}
			else if( NetworkTypeUtil.is4g(this.context.getContext()) ) { // 4G
				this.context.setNetworkType("4g");
			}
			else if( NetworkTypeUtil.is3g(this.context.getContext()) ) { // 3G
				this.context.setNetworkType("3g");
			}
			else {
				this.context.setNetworkType("");
			}
		}
		else {
			this.context.setNetworkType("");
		}
		
		// The audio config's bandwidth is copied into the bandwidth config, so the bandwidth
		// section carries the audio value as well.
		PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) config.audio;
		((PlayRTCBandWidthConfigImpl)config.bandwidth).setAudioBandwidth( audio.getBandwidth() );
		
		// Audio routing starts here only when the audio config enables it. The application can
		// still start it later through startAudioManager.
		if( audio.isAudioManagerEnabled() ) {
			this.startAudioManager();
		}
	}
	
	/**
	 * Maps a connector state number to a status used when reporting errors. The groups are
	 * disjoint, so at most one assignment applies: for example 13 gives Ring and 24 gives
	 * PeerCreation. Any unlisted number, such as 30, stays None, and onError then drops the error.
	 */
	private static PlayRTCStatus toStatus( int value ) {
		PlayRTCStatus status = PlayRTCStatus.None;
		
		if( value == 4 || value == 5 ) {
			status = PlayRTCStatus.ChannelConnect;
		}
		
		if( value == 6 || value == 7 || value == 3 ) {
			status = PlayRTCStatus.Channeling;
		}
		
		
		if( value == 12 || value == 15 || value == 13 || value == 16 || value == 14 || value == 17 ) {
			status = PlayRTCStatus.Ring;
		}
		
		if( value == 19 ) {
			status = PlayRTCStatus.UserCommand;
		}
		
		if( value == 25 || value == 26 || value == 23 || value == 31 ) {
			status = PlayRTCStatus.Signaling;
		}
		
		if( value == 24 ) {
			status = PlayRTCStatus.PeerCreation;
		}
		
		return status;
	}
	
	/**
	 * The only way to obtain an instance. It rethrows the constructor's exceptions, and it returns
	 * the instance even when core initialisation failed, which is reported through onError
	 * instead.
	 */
	public static PlayRTC create(final PlayRTCConfig config, PlayRTCObserver observer) throws UnsupportedPlatformVersionException, RequiredParameterMissingException {
		return new PlayRTCImpl(config, observer);
	}
	
	// service helper
	private void initServiceHelper() {
		// Built once. The server URL, project id and API key are read from the config at the first
		// call, so later config changes do not reach the helper. The helper is also given to the
		// logger so log entries can be sent through it.
		if( this.serviceHelper == null ) {
			String url = this.context.getConfig().getServerUrl();
			String pid = this.context.getConfig().getProjectId();
			String key = this.context.getConfig().getApiKey();
			String agnet = PlayRTCClient.getUserAgent();
			this.serviceHelper = new PlayRTCServiceHelperAdapter(agnet, url, pid, key);
			
			// 서비스 헬퍼 추가
			Logger.setServiceHelper(this.serviceHelper);
		}
	}
	
	/**
	 * OR-ing makes repeated calls harmless: adding Ring twice leaves the same bits as adding it
	 * once.
	 */
	private void addStatus( PlayRTCStatus status ) {
		this.statusFlags = this.statusFlags | status.value;
	}
	
	/**
	 * Posts onError to the main thread. The observer is checked again when the runnable runs,
	 * because onCloseChannel may null it in between.
	 */
	private void notifyError(final PlayRTCStatus status, final PlayRTCCode code, final String message ) {
		if( this.observer != null) {
			ThreadUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if( observer != null) {
						observer.onError(PlayRTCImpl.this, status, code, message);
					}
				}
			});
		}
	}

	
	/**
	 * Runs only when the ICE config is enabled. Every 40 seconds it asks the service helper for a
	 * fresh TURN allocation and replaces the ICE config's TURN servers with the reply. The refresh
	 * is stopped at peer creation (status 24), on any connector error, on close and on channel
	 * close, and is restarted when the other side leaves the channel.
	 */
	private void startTurnUpdateTick() {
		Logger.debug("PlayRTC", "PlayRTCConnector startTurnUpdateTick...");
		
		final PlayRTCICEServerConfigImpl ice = (PlayRTCICEServerConfigImpl) this.context.getConfig().iceServers;
		if( ice.isDisabled() ) {
			return ;
		}
		
		// The REST URL, app key and secret are captured once, when the timer is created. Later ICE
		// config changes reach the refresh only after the timer is stopped and started again.
		final String url = ice.getNagRestUrl();
		final String key = ice.getAppKey();
		final String sec = ice.getAppSecret();
		
		// The null check makes repeated starts harmless: while a timer exists, calls such as the
		// one from onOtherCloseChannel do nothing.
		if( this.turnUpdateTimer == null ) {
			this.turnUpdateTimer = new ElapsedTimer();
			
			// 40 * 1000 gives a 40000 ms repeat period.
			this.turnUpdateTimer.startRepeating(40 * 1000, new ElapsedTimer.TimerCallback() {
				@Override
				public void onElapsed() {
					
					if( PlayRTCImpl.this.serviceHelper != null ) {
						Logger.debug("PlayRTC", "PlayRTCConnector send updateNagTurn");
						
						// The request is posted to the main looper, so updateNagTurn is always
						// issued from the main thread whatever thread the timer calls back on.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								PlayRTCImpl.this.serviceHelper.updateNagTurn(url, "v1", key, sec, null, new PlayRTCServiceHelperListener() {
									// Success reply handler. A reply without "data" is ignored and
									// the timer keeps running.
									@Override
									public void onServiceHelperResponse(int tag, String url, Object contextObject, JSONObject obj) {
										if( obj.has("data") ) {
											try {
												Logger.verbose((byte) 3, "PlayRTC", "PlayRTCConnector onupdateNagTurn[%s]", new Object[]{obj.toString()});
												JSONObject data = obj.getJSONObject("data");
												JSONObject tserver = data.getJSONObject("turnserver");
												// Both turnIp and turnPort are required. turnId and
												// turnPw fall back to "" when absent.
												if( tserver.has("turnIp") && tserver.has("turnPort") ) {
													String ip = tserver.getString("turnIp"), port = tserver.getString("turnPort");
													String id = tserver.has("turnId") ? tserver.getString("turnId") : "";
													String pw = tserver.has("turnPw") ? tserver.getString("turnPw") : "";
													
													if( ip != null ) {
														// The ip and port are joined into a TURN URL: turnIp
														// A and turnPort B give "turn:A:B".
														String turn = String.format("turn:%s:%s", ip, port);
														
														Logger.verbose((byte) 3, "PlayRTC", "PlayRTCConnector onupdateNagTurn reset[%s]", new Object[]{turn});
														
														// Clearing before setting leaves exactly one TURN
														// server, the latest one returned, instead of adding
														// to the list.
														ice.clearTurnServers();
														ice.setTurnServer(turn, id, pw);
													}
												}
											}
											catch( JSONException ex ) {
												// A malformed reply, for example one without
												// "turnserver", is handled like a failed request:
												// the refresh stops, ChannelConnect is reported as
												// AllocationIceServerFail, and the channel is
												// disconnected.
												Logger.debug("PlayRTC", "PlayRTCConnector onupdateNagTurn Fail[%d][%s]", tag, ex.getLocalizedMessage());
												
												PlayRTCImpl.this.stopTurnUpdateTick();
												
												// Sets the ChannelConnect bit directly, matching the
												// status given in the error that follows.
												PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.ChannelConnect.value;
												
												if( PlayRTCImpl.this.observer != null ) {
													ThreadUtils.runOnMainThread(new Runnable() {
														@Override
														public void run() {
															if( PlayRTCImpl.this.observer != null) {
																PlayRTCImpl.this.observer.onError( PlayRTCImpl.this, PlayRTCStatus.ChannelConnect, 
																		PlayRTCCode.AllocationIceServerFail, "ICE Server 할당 요청 실패");
															}
														}
													});
												}
												
												// The disconnect is deferred by 200 ms and skipped
												// if the connector has been released by then, for
												// example by close.
												ThreadUtils.runOnMainThreadDelayed(new Runnable() {
													@Override
													public void run() {
														if( PlayRTCImpl.this.connector != null ) {
															// Passing this side's own peer id makes
															// disconnectChannel also stop the audio manager.
															PlayRTCImpl.this.disconnectChannel( PlayRTCImpl.this.connector.getPeerId() );
														}
													}
												}, 200);
											}
										}
									}

									// Transport failure of the refresh request follows the same
									// steps as a malformed reply.
									@Override
									public void onServiceHelperFail(int errno, String errmsg, Object contextObject) {
										Logger.debug("PlayRTC", "PlayRTCConnector onupdateNagTurn Fail[%d][%s]", errno, errmsg);
										
										PlayRTCImpl.this.stopTurnUpdateTick();
										
										PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.ChannelConnect.value;
										
										if( PlayRTCImpl.this.observer != null ) {
											ThreadUtils.runOnMainThread(new Runnable() {
												@Override
												public void run() {
													if( PlayRTCImpl.this.observer != null) {
														PlayRTCImpl.this.observer.onError( PlayRTCImpl.this, PlayRTCStatus.ChannelConnect, 
																PlayRTCCode.AllocationIceServerFail, "ICE Server 할당 요청 실패");
													}
												}
											});
										}
										
										ThreadUtils.runOnMainThreadDelayed(new Runnable() {
											@Override
											public void run() {
												if( PlayRTCImpl.this.connector != null ) {
													PlayRTCImpl.this.disconnectChannel( PlayRTCImpl.this.connector.getPeerId() );
												}
											}
										}, 200);
									}
								});
							}
						});						
					}
				}
			});
		}
	}
	
	/**
	 * Safe to call repeatedly because it acts only when a timer exists. Clearing the field lets
	 * startTurnUpdateTick create a new timer later.
	 */
	private void stopTurnUpdateTick() {
		Logger.debug("PlayRTC", "PlayRTCConnector stopTurnUpdateTick...");
		
		if( this.turnUpdateTimer != null ) {
			this.turnUpdateTimer.stop();
			this.turnUpdateTimer = null;
		}
	}

	/**
	 * Accepts a ringing peer. The call is refused with NotConnect under the Ring status unless the
	 * Channeling bit is set and ChannelDisconnected is not.
	 */
	@Override
	public void accept(String peerId) {
		Logger.trace((byte) 3, "PlayRTC", "accept peerId[%s]", new Object[]{peerId});
		
		if( this.rejectIfNotStarted(PlayRTCStatus.Ring) ) {
			return ;
		}
		
		// The Ring bit is recorded before the connector is asked to accept.
		this.addStatus( PlayRTCStatus.Ring );
		this.connector.acceptPeer(peerId);
	}

	@Override
	public void close() {
		// Stats, audio and the TURN refresh are stopped before the connector is closed and released.
		this.stopStatsReport();
		this.stopAudioManager();
		this.stopTurnUpdateTick();
		
		if( this.connector != null ) {
			this.connector.close();
			this.connector = null;
		}
		
		// The config is reset to defaults after the connector is closed, so getSettings afterwards
		// returns the default config and not the one used for the session.
		this.context.setConfig((PlayRTCConfigImpl)PlayRTCConfigImpl.getDefault());
		
		// Sets the Closed bit. ConnectorObserver.onClose may also set it, and OR-ing makes the
		// duplicate harmless.
		this.addStatus( PlayRTCStatus.Closed );
		
		// Logger.release comes last so the shutdown steps above can still log.
		Logger.release();
	}

	/**
	 * Joins an existing channel. The request goes out asynchronously through the service helper,
	 * and success or failure arrives in the listener below, which builds and connects the
	 * connector on success.
	 */
	@Override
	public void connectChannel(String channelId, JSONObject options)
			throws RequiredConfigMissingException {
		if( this.context.getContext() == null) {
			Logger.error("PlayRTC", "the required parameter \"Context\" does not exist.");
			throw new RequiredConfigMissingException("the required parameter \"Context\" does not exist.");
		}
		// The start time is recorded before the already-started check, so even a refused repeat
		// call resets it.
		this.connectStartTime = System.currentTimeMillis();

		// The service helper is created before the gate so later queries have it regardless of the
		// outcome.
		this.initServiceHelper();
				
		// Refuses a second start while ChannelStart is set and ChannelDisconnected is not,
		// reporting ConnectAlready.
		if( isChannelStarted() ) {
			return;
		}
		
		// ChannelStart is set at once, so a second call while this request is in flight is
		// refused. Every failure path below clears the bit again so the caller can retry.
		this.addStatus( PlayRTCStatus.ChannelStart );
		
		// 채널 접속 정보 추가
		try {
			// Device, OS, version, carrier, network type and country are added to the caller's
			// options under "env", which changes the object the caller passed in. A JSONException
			// here is only printed and the request is still sent.
			JSONObject envobj = new JSONObject();
			envobj.put("device", PlayRTCClient.getDeviceModel());
			envobj.put("os", "android");
			envobj.put("version", ""+PlayRTCClient.getAndroidVersion());
			envobj.put("carrier", NetworkTypeUtil.getCarrierName( this.context.getContext()) );
			envobj.put("networkType", this.context.getNetworkType());
			envobj.put("country", this.context.getContext().getResources().getConfiguration().locale.getCountry());
			
			options.put("env", envobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both fields are reset for the new session, and the id is also stored in the config.
		this.channelMode = "connect";
		this.pendingAction = "none";
		this.channelId = channelId;
		this.context.getConfig().setChannelId( channelId );
		
		// The options object is passed both as the request body and as the context object. The
		// listener reads "peer.uid" back from that context object.
		this.serviceHelper.connectChnnel(channelId, options, options, new PlayRTCServiceHelperListener() {
			
			@Override
			public void onServiceHelperResponse(int tag, String url,
					Object contextObject, JSONObject obj) {
				// local is the same options object that was sent.
				final JSONObject local = (JSONObject) contextObject;
				// peer uid
				try {
					// getJSONObject throws when there is no "peer" key. That case is caught and
					// printed, and peerUid keeps its previous value.
					JSONObject peer = local.getJSONObject("peer");
					if( peer.has("uid") ) {
						PlayRTCImpl.this.peerUid = peer.getString("uid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// A server-side error is reported as ConnectionFail with the server's message,
					// and ChannelStart is cleared so another attempt can be made.
					if( obj.has("error") ) {
						JSONObject error = obj.getJSONObject("error");
						final String desc = error.getString("message");
						PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);
						
						if( PlayRTCImpl.this.observer != null ) {
							Logger.debug("PlayRTC", "connectChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart+"", PlayRTCCode.ConnectionFail+"", desc);
							
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									if( PlayRTCImpl.this.observer != null ) {
										PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectionFail, desc);
									}
									
									// 로그 전송
									PlayRTCLogEntry entry = Logger.newLogEntry();
									PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
									PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
									entry.setPeerId( "" );
									entry.setChannelId( PlayRTCImpl.this.channelId );
									entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
									entry.setResultCode( "300" );
									entry.setRole("caller");
									entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
									entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
									entry.setDuration( 0 );
									entry.setUid( "" );
									
									Logger.print( entry.build() );
								}
							});
						}
												
						return ;
					}
					
					// The reply is stored as channel info, and the token is then read back from
					// the config, so it comes from this reply.
					PlayRTCImpl.this.context.getConfig().setChannelInfo(obj);
					
					final String token = PlayRTCImpl.this.context.getConfig().getToken();
					final String channelId = PlayRTCImpl.this.channelId;
					String userId = PlayRTCImpl.this.peerUid;
					
					// The TURN refresh starts before the connector exists. Peer creation (status
					// 24) stops it again.
					PlayRTCImpl.this.startTurnUpdateTick();
					
					SDKEnvInfo envinfo = new SDKEnvInfo();
					
					envinfo.setPlatformType( "android" );
					envinfo.setBrowserType( "" );
					envinfo.setBrowserVersion( "" );
					envinfo.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
					envinfo.setSdkType( "native" );
					envinfo.setSdkVersion( "2.2.9" );
					// Platform "android", SDK type "native" and the network type are stored for
					// use by other code that reads the client's env info.
					PlayRTCImpl.this.context.setEnvInfo(envinfo);
					
					PlayRTCConfigImpl config = PlayRTCImpl.this.context.getConfig();
					
					// The settings summary is written only to the verbose log and does not affect
					// the connection.
					String logString = "PlatformType = " + envinfo.getPlatformType()
					+ "\nBrowserType = " + envinfo.getBrowserType()
					+ "\nBrowserVersion = " + envinfo.getBrowserVersion()
					+ "\nNetworkType = " + envinfo.getNetworkType()
					+ "\nSdkType = " + envinfo.getSdkType()
					+ "\nSdkVersion = " + envinfo.getSdkVersion()
					
					+ "\nVideoEnable = " + ((PlayRTCVideoConfigImpl)config.video).isEnabled()
					+ "\nAudioEnable = " + ((PlayRTCAudioConfigImpl)config.audio).isEnabled()
					+ "\nDataEnable = " + ((PlayRTCDataConfigImpl)config.data).isEnabled()
					
					+ "\nFrontCameraEnable = " + ( ((PlayRTCVideoConfigImpl)config.video).getCameraType() == PlayRTCVideoConfig.CameraType.Front )
					+ "\nBackCameraEnable = " + ( ((PlayRTCVideoConfigImpl)config.video).getCameraType() == PlayRTCVideoConfig.CameraType.Back )
					
					+ "\nChannel[url] = " + config.getChannelUrl()
					+ "\nChannel[ring] = " + config.getChannelRing()
					
					+ "\nNagRestUrl = " + ((PlayRTCICEServerConfigImpl)config.iceServers).getNagRestUrl()
					+ "\nICEServers = " + ((PlayRTCICEServerConfigImpl)config.iceServers).getIceServers()
					+ "\nLOG.Console[LOGLEVEL] = " + PlayRTCLogConfigImpl.levelName(((PlayRTCLogConfigImpl.ConsoleLogConfigImpl)((PlayRTCLogConfigImpl)config.log).console).getLevel())
					+ "\nLOG.File[LOGLEVEL] = " + PlayRTCLogConfigImpl.levelName(((PlayRTCLogConfigImpl.FileLogConfigImpl)((PlayRTCLogConfigImpl)config.log).file).getLevel())
					+ "\nLOG.File[LOGPATH] = " + ((PlayRTCLogConfigImpl.FileLogConfigImpl)((PlayRTCLogConfigImpl)config.log).file).getLogPath();
					
					Logger.verbose((byte) 3, "PlayRTC", "=================== PlayRTC Settings ===================\n%s", new Object[]{logString});
					
					// A fresh observer and connector are built on every successful reply,
					// replacing any earlier references without closing them.
					PlayRTCImpl.this.connectorObserver = new ConnectorObserver(PlayRTCImpl.this);
					
					PlayRTCImpl.this.connector = new PlayRTCConnector(PlayRTCImpl.this.context, PlayRTCImpl.this.serviceHelper, PlayRTCImpl.this.connectorObserver);
					
					// An empty uid is sent as "none", for example when the options had no
					// "peer.uid".
					if( TextUtils.isEmpty(userId) ) {
						userId = "none";
					}
					
					// the token is an access credential and is kept out of the log
					Logger.trace((byte) 3, "PlayRTC", "connect channel channelId[%s] token[%s] userId[%s]", new Object[]{channelId, "****", userId});
					
					// When ChannelConnect is already set, ConnectAlready is reported and connect
					// is skipped. Otherwise the bit is set and connect is called. startConnection
					// below runs in both branches.
					if( (PlayRTCImpl.this.statusFlags & PlayRTCStatus.ChannelConnect.value) ==  PlayRTCStatus.ChannelConnect.value ) {
						Logger.warn("PlayRTC", "playrtc channel has started already....");
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if( PlayRTCImpl.this.observer != null) {
									PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelConnect, PlayRTCCode.ConnectAlready, "playrtc channel does not started....");
								}
							}
						});
					}
					else {
						PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.ChannelConnect.value;
						
						PlayRTCImpl.this.connector.connect(channelId, token, userId);
					}
					
					// startConnection is given the same token that was passed to connect.
					PlayRTCImpl.this.connector.startConnection(token);
					
					// 연결 알림.
					if( PlayRTCImpl.this.observer != null ) {
						// Success is reported with the literal mode "connect".
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if( PlayRTCImpl.this.observer != null ) {
									PlayRTCImpl.this.observer.onConnectChannel(PlayRTCImpl.this, PlayRTCImpl.this.channelId, "connect");
								}
							}
						});
					}
				}
				catch( JSONException ex ) {
					ex.printStackTrace();
					
					PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);
					
					final String desc = ex.getLocalizedMessage();
					if( PlayRTCImpl.this.observer != null ) {
						Logger.debug("PlayRTC", "connectChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart+"", PlayRTCCode.ConnectionFail+"", desc);
						
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if( PlayRTCImpl.this.observer != null ) {
									PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectionFail, desc);
								}
								
								// 로그 전송
								PlayRTCLogEntry entry = Logger.newLogEntry();
								PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
								PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
								entry.setPeerId( "" );
								entry.setChannelId( PlayRTCImpl.this.channelId );
								entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
								entry.setResultCode( "300" );
								entry.setRole("caller");
								entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
								entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
								entry.setDuration( 0 );
								entry.setUid( "" );
								
								Logger.print( entry.build() );
							}
						});
					}
				}
			}
			
			// The request could not be completed. The error is reported as SendRequestFail with
			// the helper's message, and ChannelStart is cleared.
			@Override
			public void onServiceHelperFail(int errno, String errmsg, Object contextObject) {
				// errmsg is copied into a new String for use inside the posted runnable.
				final String errstr = new String(errmsg);
				
				PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);

				Logger.debug("PlayRTC", "connectChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart+"", PlayRTCCode.SendRequestFail+"", errstr);
				
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null ) {
							PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.SendRequestFail, errstr);
						}
						
						// 로그 전송
						PlayRTCLogEntry entry = Logger.newLogEntry();
						PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
						PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
						entry.setPeerId( "" );
						entry.setChannelId( PlayRTCImpl.this.channelId );
						entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
						entry.setResultCode( "300" );
						entry.setRole("caller");
						entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
						entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
						entry.setDuration( 0 );
						entry.setUid( "" );
						
						Logger.print( entry.build() );									
					}
				});				
			}
		});
	}

	/**
	 * Creates a new channel, following the same sequence as connectChannel with these differences:
	 * the channel id comes from the server reply, log entries use role "callee", success reports
	 * channelMode, and a request failure clears ChannelStart only when an observer is set.
	 */
	@Override
	public void createChannel(JSONObject options)
			throws RequiredConfigMissingException {
		if( this.context.getContext() == null) {
			Logger.error("PlayRTC", "the required parameter \"Context\" does not exist.");
			throw new RequiredConfigMissingException("the required parameter \"Context\" does not exist.");
		}
		this.connectStartTime = System.currentTimeMillis();
		
		this.initServiceHelper();
		
		if( isChannelStarted() ) {
			return;
		}
		
		this.addStatus( PlayRTCStatus.ChannelStart );
		// 채널 접속 정보 추가
		JSONObject envobj = new JSONObject();
		try {
			envobj.put("device", PlayRTCClient.getDeviceModel());
			envobj.put("os", "android");
			envobj.put("version", ""+PlayRTCClient.getAndroidVersion());
			envobj.put("carrier", NetworkTypeUtil.getCarrierName( this.context.getContext()) );
			envobj.put("networkType", this.context.getNetworkType());
			envobj.put("country", this.context.getContext().getResources().getConfiguration().locale.getCountry());
			
			options.put("env", envobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// No channel id is known yet. It is assigned from the server reply.
		this.channelMode = "create";
		this.pendingAction = "none";
		
		// As in connectChannel, the options double as request body and context object.
		this.serviceHelper.createChannel(options, options, new PlayRTCServiceHelperListener() {
			@Override
			public void onServiceHelperResponse(int tag, String url,
					Object contextObject, JSONObject obj) {
				
				// peer uid
				JSONObject local = (JSONObject) contextObject;
				// The "peer" key is checked first, so options without it leave peerUid unchanged
				// without an exception.
				if( local.has("peer") ) {
					try {
						JSONObject peer = local.getJSONObject("peer");
						if( peer.has("uid") ) {
							PlayRTCImpl.this.peerUid = peer.getString("uid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				try {
					if( obj.has("error") ) {
						// ChannelStart is cleared before the error is read, so a retry is allowed
						// even if reading the message throws.
						PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);
						
						JSONObject error = obj.getJSONObject("error");
						final String desc = error.getString("message");
						if( PlayRTCImpl.this.observer != null ) {
							Logger.debug("PlayRTC", "createChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectionFail, desc);
							
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									if( PlayRTCImpl.this.observer != null ) {
										PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectionFail, desc);
									}
									
									// 로그 전송
									PlayRTCLogEntry entry = Logger.newLogEntry();
									PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
									PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
									entry.setPeerId( "" );
									entry.setChannelId( PlayRTCImpl.this.channelId );
									entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
									entry.setResultCode( "300" );
									entry.setRole("callee");
									entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
									entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
									entry.setDuration( 0 );
									entry.setUid( "" );
									
									Logger.print( entry.build() );
								}
							});
						}
						return ;
					}
					
					PlayRTCImpl.this.context.getConfig().setChannelInfo(obj);
					// The channel id is taken from the channel info the server returned.
					PlayRTCImpl.this.channelId = PlayRTCImpl.this.context.getConfig().getChannelId();

					final String token = PlayRTCImpl.this.context.getConfig().getToken();
					final String channelId = PlayRTCImpl.this.channelId;
					String userId = PlayRTCImpl.this.peerUid;
										
					PlayRTCImpl.this.startTurnUpdateTick();

					SDKEnvInfo envinfo = new SDKEnvInfo();
					
					envinfo.setPlatformType( "android" );
					envinfo.setBrowserType( "" );
					envinfo.setBrowserVersion( "" );
					envinfo.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
					envinfo.setSdkType( "native" );
					envinfo.setSdkVersion( "2.2.9" );
					PlayRTCImpl.this.context.setEnvInfo(envinfo);
					
					PlayRTCConfigImpl config = PlayRTCImpl.this.context.getConfig();

					String logString = "PlatformType = " + envinfo.getPlatformType()
							+ "\nBrowserType = " + envinfo.getBrowserType()
							+ "\nBrowserVersion = " + envinfo.getBrowserVersion()
							+ "\nNetworkType = " + envinfo.getNetworkType()
							+ "\nSdkType = " + envinfo.getSdkType()
							+ "\nSdkVersion = " + envinfo.getSdkVersion()
							
							+ "\nVideoEnable = " + ((PlayRTCVideoConfigImpl)config.video).isEnabled()
							+ "\nAudioEnable = " + ((PlayRTCAudioConfigImpl)config.audio).isEnabled()
							+ "\nDataEnable = " + ((PlayRTCDataConfigImpl)config.data).isEnabled()
							
							+ "\nFrontCameraEnable = " + ( ((PlayRTCVideoConfigImpl)config.video).getCameraType() == PlayRTCVideoConfig.CameraType.Front )
							+ "\nBackCameraEnable = " + ( ((PlayRTCVideoConfigImpl)config.video).getCameraType() == PlayRTCVideoConfig.CameraType.Back )
							
							+ "\nChannel[url] = " + config.getChannelUrl()
							+ "\nChannel[ring] = " + config.getChannelRing()
							
							+ "\nNagRestUrl = " + ((PlayRTCICEServerConfigImpl)config.iceServers).getNagRestUrl()
							+ "\nICEServers = " + ((PlayRTCICEServerConfigImpl)config.iceServers).getIceServers()
							+ "\nLOG.Console[LOGLEVEL] = " + PlayRTCLogConfigImpl.levelName(((PlayRTCLogConfigImpl.ConsoleLogConfigImpl)((PlayRTCLogConfigImpl)config.log).console).getLevel())
							+ "\nLOG.File[LOGLEVEL] = " + PlayRTCLogConfigImpl.levelName(((PlayRTCLogConfigImpl.FileLogConfigImpl)((PlayRTCLogConfigImpl)config.log).file).getLevel())
							+ "\nLOG.File[LOGPATH] = " + ((PlayRTCLogConfigImpl.FileLogConfigImpl)((PlayRTCLogConfigImpl)config.log).file).getLogPath();
					
					Logger.verbose((byte) 3, "PlayRTC", "=================== PlayRTC Settings ===================\n%s", new Object[]{logString});
					
					PlayRTCImpl.this.connectorObserver = new ConnectorObserver(PlayRTCImpl.this);
					
					PlayRTCImpl.this.connector = new PlayRTCConnector(PlayRTCImpl.this.context, PlayRTCImpl.this.serviceHelper, PlayRTCImpl.this.connectorObserver);
					
					if( TextUtils.isEmpty(userId) ) {
						userId = "none";
					}
					
					// the token is an access credential and is kept out of the log
					Logger.trace((byte) 3, "PlayRTC", "connect channel channelId[%s] token[%s] userId[%s]", new Object[]{channelId, "****", userId});
					
					if( (PlayRTCImpl.this.statusFlags & PlayRTCStatus.ChannelConnect.value) ==  PlayRTCStatus.ChannelConnect.value ) {
						Logger.warn("PlayRTC", "playrtc channel has started already....");
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if( PlayRTCImpl.this.observer != null) {
									PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelConnect, PlayRTCCode.ConnectAlready, "playrtc channel does not started....");
								}
							}
						});
					}
					else {
						PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.ChannelConnect.value;
						PlayRTCImpl.this.connector.connect(channelId, token, userId);
					}
					
					// startConnection runs whether or not connect was called above.
					PlayRTCImpl.this.connector.startConnection(token);
					
					// 채널 생성 알림
					if( PlayRTCImpl.this.observer != null ) {
						Logger.verbose((byte) 3, "PlayRTC", "createChannel success channelId[%s]", new Object[]{PlayRTCImpl.this.channelId});
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if( PlayRTCImpl.this.observer != null ) {
									// channelMode is read when the runnable runs, so a
									// deleteChannel or disconnectChannel before then would report
									// "none".
									PlayRTCImpl.this.observer.onConnectChannel(PlayRTCImpl.this, PlayRTCImpl.this.channelId, PlayRTCImpl.this.channelMode);
								}
							}
						});			
					}
				} catch (JSONException e) {
					e.printStackTrace();
				
					PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);
					final String desc = e.getLocalizedMessage();
					if( PlayRTCImpl.this.observer != null ) {
						Logger.debug("PlayRTC", "createChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart+"", PlayRTCCode.ConnectionFail+"", desc);
						
						if( PlayRTCImpl.this.observer != null ) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									if( PlayRTCImpl.this.observer != null ) {
										PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectionFail, desc);
									}
									
									// 로그 전송
									PlayRTCLogEntry entry = Logger.newLogEntry();
									PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
									PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
									entry.setPeerId( "" );
									entry.setChannelId( PlayRTCImpl.this.channelId );
									entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
									entry.setResultCode( "300" );
									entry.setRole("callee");
									entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
									entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
									entry.setDuration( 0 );
									entry.setUid( "" );
									
									Logger.print( entry.build() );
								}
							});
						}
					}
				}
			}
			
			@Override
			public void onServiceHelperFail(int errno, String errmsg, Object contextObject) {
				// The observer check wraps the whole body, so with no observer ChannelStart stays
				// set and later createChannel or connectChannel calls are refused until
				// ChannelDisconnected is set.
				if( PlayRTCImpl.this.observer != null ) {
					PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & (~PlayRTCStatus.ChannelStart.value);
					
					final String desc = new String(errmsg);
					Logger.debug("PlayRTC", "createChannel staus[%s] code[%s] [%s]", PlayRTCStatus.ChannelStart+"", PlayRTCCode.SendRequestFail+"", desc);
					
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if( PlayRTCImpl.this.observer != null ) {
								PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.SendRequestFail, desc);
							}
							
							// 로그 전송
							PlayRTCLogEntry entry = Logger.newLogEntry();
							PlayRTCVideoConfigImpl video = (PlayRTCVideoConfigImpl) PlayRTCImpl.this.context.getConfig().video;
							PlayRTCAudioConfigImpl audio = (PlayRTCAudioConfigImpl) PlayRTCImpl.this.context.getConfig().audio;
							entry.setPeerId( "" );
							entry.setChannelId( PlayRTCImpl.this.channelId );
							entry.setNetworkType( PlayRTCImpl.this.context.getNetworkType() );
							entry.setResultCode( "300" );
							entry.setRole("callee");
							entry.setVideoEnabled( video.isEnabled() ? "Y" : "N" );
							entry.setAudioEnabled( true == audio.isEnabled() ? "Y" : "N");
							entry.setDuration( 0 );
							entry.setUid( "" );
							
							Logger.print( entry.build() );
						}
					});
				}
			}
		});
	}

	/**
	 * Deletes the channel through the connector. Without a connector it only reports NotConnect.
	 * The channel-closed event arrives later through onCloseChannel, which reports the "delete"
	 * action.
	 */
	@Override
	public void deleteChannel() {
		if( this.connector == null ) {
			this.notifyError(PlayRTCStatus.ChannelDisconnected, PlayRTCCode.NotConnect, "playrtc channel does not connected....");
			return ;
		}
		this.pendingAction = "delete";
		this.channelMode = "none";
		
		Logger.verbose((byte) 3, "PlayRTC", "closeChannel channelId[%s]", new Object[]{this.channelId});
		
		if( this.connector != null ) {
			// Audio routing stops before the delete request goes out.
			this.stopAudioManager();
			this.connector.deleteChannel();
		}
	}

	/**
	 * Leaves the channel, or removes the given peer. Without a connector it reports NotConnect.
	 * Completion is signalled later through onCloseChannel with the "disconnect" action.
	 */
	@Override
	public void disconnectChannel(String peerId) {
		if( this.connector == null ) {
			this.notifyError(PlayRTCStatus.ChannelDisconnected, PlayRTCCode.NotConnect, "playrtc channel does not connected....");
			return ;
		}
		
		if( TextUtils.isEmpty(peerId) ) {
			// An empty or null peer id means this side's own peer.
			peerId = this.getPeerId();
		}
		
		this.pendingAction = "disconnect";
		this.channelMode = "none";
		
		Logger.verbose((byte) 3, "PlayRTC", "disconnectChannel channelId[%s] peerId[%s]", new Object[]{this.channelId, peerId});
		
		if( this.connector != null ) {
			// Audio routing stops only when this side's own peer is the one leaving.
			if( this.getPeerId().equals(peerId) ) {
				this.stopAudioManager();
			}
			this.connector.disconnectPeer(peerId);
		}
	}

	/**
	 * Returns -1 when there is no connector, before connecting or after close.
	 */
	@Override
	public int getCameraRotation() {
		if( this.connector == null ) {
			return -1;
		}
		
		return this.connector.getCameraRotation();
	}

	/**
	 * Channel queries need no active channel: they only make sure the service helper exists, and
	 * pass null as the context object. The boolean comes straight from the helper.
	 */
	@Override
	public boolean getChannel(String query,
			PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.verbose((byte) 3, "PlayRTC", "getChannel channelId[%s]", new Object[]{query});
		
		return this.serviceHelper.getChannel(query, null, responder);
	}

	@Override
	public String getChannelId() {
		return this.channelId;
	}

	@Override
	public boolean getChannelList(PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.info("PlayRTC", "getChannelList");

		return this.serviceHelper.getChannelList(null, responder);
	}

	/**
	 * Returns null when there is no connector, otherwise the connector's data channel for that
	 * peer.
	 */
	@Override
	public PlayRTCData getData(String peerId) {
		if( this.connector == null ) {
			return null;
		}
		
		return this.connector.getData(peerId);
	}

	/**
	 * The local media is looked up under this side's own peer id.
	 */
	@Override
	public PlayRTCMedia getLocalMedia() {
		if( this.connector == null ) {
			return null;
		}

		return this.connector.getMedia(this.connector.getPeerId());
	}

	@Override
	public boolean getPeer(String channelId, String peerId,
			PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.verbose((byte) 3, "PlayRTC", "getPeer channelId[%s] peerId[%s]", new Object[]{channelId, peerId});
		
		return this.serviceHelper.getPeer(channelId, peerId, null, responder);
	}

	/**
	 * Null before a channel reply has built the connector, and again after close.
	 */
	@Override
	public String getPeerId() {
		if( this.connector != null ) {
			return this.connector.getPeerId();
		}
		
		return null;
	}

	@Override
	public boolean getPeerList(String channelId,
			PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.verbose((byte) 3, "PlayRTC", "getPeerList channelId[%s]", new Object[]{channelId});
		
		return this.serviceHelper.getPeerList(channelId, null, responder);
	}

	/**
	 * Returns the connector's uid, which can differ from the peerUid field read from the request
	 * options.
	 */
	@Override
	public String getPeerUid() {
		if( this.connector != null ) {
			return this.connector.getPeerUid();
		}
		
		return null;
	}

	@Override
	public PlayRTCMedia getRemoteMedia(String peerId) {
		if( this.connector == null ) {
			return null;
		}
		
		return this.connector.getMedia(peerId);
	}

	/**
	 * Returns the live config object. After close this is the default config installed by close.
	 */
	@Override
	public PlayRTCConfig getSettings() {
		return this.context.getConfig();
	}

	@Override
	public String getVersion() {
		return "2.2.9";
	}

	@Override
	public boolean isBackCameraFlashOn() {
		if( this.connector == null ) {
			return false;
		}
		
		return this.connector.isBackCameraFlashOn();
	}

	@Override
	public boolean isUsedBackCamera() {
		if( this.connector == null ) {
			return false;
		}
		
		return this.connector.isUsedBackCamera();
	}

	/**
	 * Empty body, so the audio device changes routed here by startAudioManager only produce the
	 * log lines there.
	 */
	@Override
	public void notificationAudioType( PlayRTCAudioType audioType ) {
	}

	/**
	 * Without a connector, pause and resume do nothing.
	 */
	@Override
	public void pause() {
		if( this.connector != null ) {
			this.connector.pause();
		}
	}

	/**
	 * Rejects a ringing peer, under the same Channeling gate as accept.
	 */
	@Override
	public void reject(String peerId) {
		Logger.trace((byte) 3, "PlayRTC", "reject peerId[%s]", new Object[]{peerId});
		
		if( this.rejectIfNotStarted(PlayRTCStatus.Ring) ) {
			return ;
		}

		this.addStatus( PlayRTCStatus.Ring );
		this.connector.rejectPeer(peerId);
	}

	@Override
	public void resume() {
		Logger.debug("PlayRTC", "resume...");

		if( this.connector != null ) {
			this.connector.resume();
		}
	}

	/**
	 * Like getChannel, these searches only need the service helper.
	 */
	@Override
	public boolean searchChannelById(String query,
			PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.verbose((byte) 3, "PlayRTC", "getChannel channelId[%s]", new Object[]{query});
		
		return this.serviceHelper.searchChannelById(query, null, responder);
	}

	@Override
	public boolean searchChannelByName(String keyword,
			PlayRTCServiceHelperListener responder) {
		this.initServiceHelper();
		
		Logger.verbose((byte) 3, "PlayRTC", "getChannel channelId[%s]", new Object[]{this.channelId});
		
		return this.serviceHelper.searchChannelByName(keyword, null, responder);
	}

	@Override
	public boolean setBackCameraFlash(boolean flash) {
		if( this.connector == null ) {
			return false;
		}

		return this.connector.setBackCameraFlash(flash);
	}

	@Override
	public void setCameraRotation(int degree) {
		if( this.connector == null ) {
			return;
		}

		this.connector.setCameraRotation(degree);
	}

	/**
	 * Creates the audio manager once. Its callback maps the selected device to an audio type:
	 * wired headset to AudioReceiver, speaker phone to AudioSpeaker, earpiece to AudioEarphone and
	 * Bluetooth to AudioBluetooth. Any other device is ignored.
	 */
	@Override
	public void startAudioManager() {
		if( this.audioManager == null ) {
			this.audioManager = PlayRTCAudioManager.create(this.context.getContext(),
					new Runnable() {
						@Override
						public void run() {
							PlayRTCAudioManager.AudioDevice audioDivece = PlayRTCImpl.this.audioManager.getSelectedAudioDevice();
							
							if ( audioDivece == PlayRTCAudioManager.AudioDevice.WIRED_HEADSET ) {
								PlayRTCImpl.this.notificationAudioType( PlayRTCAudioType.AudioReceiver );
								Logger.debug("PlayRTC", "AudioDevice audioDivece = AudioReceiver");
							} 
							else if( audioDivece == PlayRTCAudioManager.AudioDevice.SPEAKER_PHONE ) {
								PlayRTCImpl.this.notificationAudioType( PlayRTCAudioType.AudioSpeaker );
								Logger.debug("PlayRTC", "AudioDevice audioDivece = AudioSpeaker");
							} 
							else if( audioDivece == PlayRTCAudioManager.AudioDevice.EARPIECE ) {
								PlayRTCImpl.this.notificationAudioType( PlayRTCAudioType.AudioEarphone );
								Logger.debug("PlayRTC", "AudioDevice audioDivece = AudioEarphone");
							}
							else if( audioDivece == PlayRTCAudioManager.AudioDevice.BLUETOOTH ) {
								PlayRTCImpl.this.notificationAudioType( PlayRTCAudioType.AudioBluetooth );
								Logger.trace((byte) 3, "PlayRTC", "PlayRTC", new Object[]{"AudioDevice audioDivece = AudioBluetooth"});
							}
						}
					});

			// init is called only after the callback has been registered through create.
			this.audioManager.init();
		}
	}

	/**
	 * Stats reporting needs a connector and the PeerSuccess bit, which is set when status 33
	 * arrives. Before then the call returns without reporting anything.
	 */
	@Override
	public void startStatsReport(long interval,
			PlayRTCStatsReportObserver observer) {
		if( this.connector == null || (this.statusFlags & PlayRTCStatus.PeerSuccess.value) != PlayRTCStatus.PeerSuccess.value  ) {
			return ;
		}
		
		// The interval is clamped to at least 2000 ms: 500 becomes 2000, while 5000 stays 5000.
		if( interval < 2000 ) { // 최소 2초 이다.
			interval = 2000;
		}
		
		this.connector.startStatsReport(interval, observer);
	}

	/**
	 * Closes and forgets the audio manager, so a later startAudioManager builds a new one.
	 */
	@Override
	public void stopAudioManager() {
		if( this.audioManager != null ) {
			this.audioManager.close();
			this.audioManager = null;
		}
	}

	@Override
	public void stopStatsReport() {
		if( this.connector == null ) {
			return ;
		}

		this.connector.stopStatsReport();
	}

	/**
	 * Returns false when there is no connector, without touching the camera.
	 */
	@Override
	public boolean switchVideoCamera() {
		if( this.connector == null ) {
			return false;
		}

		return this.connector.switchVideoCamera();
	}

	/**
	 * Sends a user-defined message to a peer, under the same Channeling gate as accept with
	 * UserCommand as the reported status. The message text is written to the trace log.
	 */
	@Override
	public void userCommand(String peerId, String message) {
		Logger.trace((byte) 3, "PlayRTC", "userCommand peerId[%s] data[%s]", new Object[]{peerId, message});
		
		if( this.rejectIfNotStarted(PlayRTCStatus.UserCommand) ) {
			return ;
		}
		
		this.addStatus( PlayRTCStatus.UserCommand );
		this.connector.sendUserCommand(peerId, message);
	}
	
	/**
	 * True means refuse: ChannelStart is set and ChannelDisconnected is not. For example,
	 * ChannelStart with ChannelConnect refuses, while ChannelStart with ChannelDisconnected allows
	 * a new start. The refusal also sends ConnectAlready to the observer.
	 */
	private boolean isChannelStarted() {
		if( ( this.statusFlags & PlayRTCStatus.ChannelStart.value ) == PlayRTCStatus.ChannelStart.value 
				&& ( (this.statusFlags & PlayRTCStatus.ChannelDisconnected.value) != PlayRTCStatus.ChannelDisconnected.value) ) {
			Logger.warn("PlayRTC", "playrtc channel has started already....");
			ThreadUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if( PlayRTCImpl.this.observer != null) {
						PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, PlayRTCStatus.ChannelStart, PlayRTCCode.ConnectAlready, "playrtc channel has started already....");
					}
				}
			});
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false, meaning proceed, only when Channeling is set and ChannelDisconnected is not.
	 * For example, ChannelStart with ChannelConnect but no Channeling returns true and reports
	 * NotConnect under the status passed in.
	 */
	private boolean rejectIfNotStarted( final PlayRTCStatus status ) {
		if( ( this.statusFlags & PlayRTCStatus.Channeling.value ) == PlayRTCStatus.Channeling.value 
				&& ( (this.statusFlags & PlayRTCStatus.ChannelDisconnected.value) != PlayRTCStatus.ChannelDisconnected.value) ) {
			
			return false;
		}
		
		Logger.warn("PlayRTC", "playrtc channel does not started....");
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if( PlayRTCImpl.this.observer != null) {
					PlayRTCImpl.this.observer.onError(PlayRTCImpl.this, status, PlayRTCCode.NotConnect, "playrtc channel does not started....");
				}
			}
		});
		
		return true;
	}
		
	//
	// IPlayRTCConnectorObserver
	//
	private final class ConnectorObserver implements PlayRTCConnectorObserver {
		/**
		 * Always the enclosing instance. It is passed as the PlayRTC argument of observer
		 * callbacks and used to reach the connector.
		 */
		private PlayRTCImpl owner = null;
		public ConnectorObserver( PlayRTCImpl owner ) {
			this.owner = owner;
		}
		
		@Override
		public void onReadyLocalStream() {
			Logger.debug("PlayRTC", "IPlayRTCConnectorObserver onReadyLocalStream...");
		}
		
		@Override
		public void onRing(final String peerId) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | ( PlayRTCStatus.Ring.value );
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onRing peerId[%s]", new Object[]{peerId});
			
			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				
				if( PlayRTCImpl.this.observer != null ) {
					PlayRTCImpl.this.observer.onRing(this.owner, peerId, userId);
				}
			}
		}
		
		@Override
		public void onStatusChange(final String peerId, final int status) {
			if( status == 28 ) {
				return ;
			}
			
			if( status == 24 ) { // PEER Creation
				PlayRTCImpl.this.stopTurnUpdateTick();
			}
			
			if( status == 33 ) { // PEER Success
				if( PlayRTCImpl.this.context.isDebugMode() ) {
					// For example, a connect started at 1000 ms and a success at 4500 ms show
					// 3500.
					final long elapsed = System.currentTimeMillis() - PlayRTCImpl.this.connectStartTime;
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PlayRTCImpl.this.context.getContext(), "elasedTime = " + elapsed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			
			// Numbers with no branch below, such as 8, keep None and are dropped by the check
			// further down.
			PlayRTCStatus state = PlayRTCStatus.None;
			String description = "\uc0c1\ud0dc \uc5c6\uc74c";
			
			if( status == 1 ) { // 라이브러리 초기화 작업 수행
				state = PlayRTCStatus.Initialize;
				description = "\ub77c\uc774\ube0c\ub7ec\ub9ac \ucd08\uae30\ud654 \uc791\uc5c5 \uc218\ud589";
			}
			else if( status == 2 ) { // Local Media 개체 생성
				state = PlayRTCStatus.LocalMedia;
				description = "Local Media \uac1c\uccb4 \uc0dd\uc131";
			}
			else if( status == 4 || status == 5 ) { // 채널 연결 준비(open) 단계
				state = PlayRTCStatus.ChannelConnect;
				description = "\ucc44\ub110 \uc5f0\uacb0 \uc900\ube44(open) \ub2e8\uacc4";
			}
			else if( status == 6 || (peerId != null && status == 7 ) || status == 3 ) { // 채널에 입장, 채널링 시작
				state = PlayRTCStatus.Channeling;
				description = "\ucc44\ub110\uc5d0 \uc785\uc7a5, \ucc44\ub110\ub9c1 \uc2dc\uc791";
			}
			
			else if( status == 12 ) { // [CHL_RUREADY] 채널에 입장 후 상호 연결 수락과정 진행 
				state = PlayRTCStatus.Ring;
				description = "[CHL_RUREADY] \ucc44\ub110\uc5d0 \uc785\uc7a5 \ud6c4 \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815 \uc9c4\ud589";
			}
			else if( status == 15 ) { // [CHL_ONRUREADY] 채널에 입장 후 상대방의 연결 수락과정 진행 
				state = PlayRTCStatus.Ring;
				description = "[CHL_ONRUREADY] \ucc44\ub110\uc5d0 \uc785\uc7a5 \ud6c4 \uc0c1\ub300\ubc29\uc758 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815 \uc9c4\ud589";
			}
			else if( status == 13 ) { // [CHL_PARTNER_ACCEPTED] 상호 연결 수락과정에서 상호 연결 수락 
				state = PlayRTCStatus.Ring;
				description = "[CHL_PARTNER_ACCEPTED] \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815\uc5d0\uc11c \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d";
			}
			else if( status == 16 ) { // [CHL_ONRUREADY_ACCEPT] 상호 연결 수락과정에서 상대방의 상호 연결 수락 
				state = PlayRTCStatus.Ring;
				description = "[CHL_ONRUREADY_ACCEPT] \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815\uc5d0\uc11c \uc0c1\ub300\ubc29\uc758 \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d";
			}
			else if( status == 14 ) { // [CHL_PARTNER_REJECTED] 상호 연결 수락과정에서 상호 연결 거부 
				state = PlayRTCStatus.Ring;
				description = "[CHL_PARTNER_REJECTED] \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815\uc5d0\uc11c \uc0c1\ud638 \uc5f0\uacb0 \uac70\ubd80";
			}
			else if( status == 17 ) { // [CHL_ONRUREADY_REJECT] 상호 연결 수락과정에서 상대방의 상호 연결 거부
				state = PlayRTCStatus.Ring;
				description = "[CHL_ONRUREADY_REJECT] \uc0c1\ud638 \uc5f0\uacb0 \uc218\ub77d\uacfc\uc815\uc5d0\uc11c \uc0c1\ub300\ubc29\uc758 \uc0c1\ud638 \uc5f0\uacb0 \uac70\ubd80";
			}
			else if( status == 19 ) { // 사용자 정의 Command
				state = PlayRTCStatus.UserCommand;
				description = "\uc0ac\uc6a9\uc790 \uc815\uc758 Command";
			}
			else if( status == 24 ) { // [SGL_LOCAL_PEER] Peer 객체 생성
				state = PlayRTCStatus.PeerCreation;
				description = "[SGL_LOCAL_PEER] Peer \uac1d\uccb4 \uc0dd\uc131";
			}
			else if( status == 25 ) { // [SGL_SDP_RECEV] 시그널링 Session Description 전송
				state = PlayRTCStatus.Signaling;
				description = "[SGL_SDP_RECEV] \uc2dc\uadf8\ub110\ub9c1 Session Description \uc804\uc1a1";
			}
			else if( status == 26 ) { // [SGL_SDP_RECEV] 시그널링 Remote Session Description 수신
				state = PlayRTCStatus.Signaling;
				description = "[SGL_SDP_RECEV] \uc2dc\uadf8\ub110\ub9c1 Remote Session Description \uc218\uc2e0";
			}
			else if( status == 30 ) { // [PEER_LOCAL_OFFER] Peer 객체 Session Description 생성
				state = PlayRTCStatus.Signaling;
				description = "[PEER_LOCAL_OFFER] Peer \uac1d\uccb4 Session Description \uc0dd\uc131";
			}
			else if( status == 31 ) { // [PEER_REMOTE_OFFER] Peer 객체 Remote Session Description 등록
				state = PlayRTCStatus.Signaling;
				description = "[PEER_REMOTE_OFFER] Peer \uac1d\uccb4 Remote Session Description \ub4f1\ub85d";
			}
			else if( status == 32 ) { // [PEER_CHECKING] Peer 객체 Peer 연결 Checking
				state = PlayRTCStatus.PeerConnecting;
				description = "[PEER_CHECKING] Peer \uac1d\uccb4 Peer \uc5f0\uacb0 Checking";
			}
			else if( status == 33 ) { // [PEER_SUCCESS] Peer 객체 Peer 연결 성공
				state = PlayRTCStatus.PeerSuccess;
				description = "[PEER_SUCCESS] Peer \uac1d\uccb4 Peer \uc5f0\uacb0 \uc131\uacf5";
			}
			else if( status == 34 ) { // [PEER_CONNECTED] Peer 객체 Peer 연결 수립
				state = PlayRTCStatus.PeerConnected;
				description = "[PEER_CONNECTED] Peer \uac1d\uccb4 Peer \uc5f0\uacb0 \uc218\ub9bd";
			}
			else if( status == 37 ) { // [PEER_DISCONNECTED] Peer 객체 Peer 연결 해제
				state = PlayRTCStatus.PeerDisconnected;
				description = "[PEER_DISCONNECTED] Peer \uac1d\uccb4 Peer \uc5f0\uacb0 \ud574\uc81c";
			}
			else if( status == 38 ) { // [PEER_CLOSED] Peer 객체 종료
				state = PlayRTCStatus.PeerClosed;
				description = "[PEER_CLOSED] Peer \uac1d\uccb4 \uc885\ub8cc";
			}
			else if( status == 39 ) { // [CLOSED] PlayRTC 종료
				state = PlayRTCStatus.Closed;
				description = "[CLOSED] PlayRTC \uc885\ub8cc";
			}
			else if( status == 44 ) { //[NETWORK_CONNECT]
				state = PlayRTCStatus.NetworkConnected;
				description = "[NETWORK_CONNECT] Network ConnectivityStatus ";
			}
			else if( status == 45 ) { //[NETWORK_DISCONNECT]
				state = PlayRTCStatus.NetworkDisconnected;
				description = "[NETWORK_DISCONNECT] Network ConnectivityStatus ";
			}
			
			final PlayRTCStatus s = state;
			final String e = description;
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onStatusChange peerId[%s] status[%s] desc[%s]", new Object[]{peerId, s, e} );
			
			// Network connect and disconnect and PeerConnected and PeerDisconnected skip the
			// de-duplication, so every such transition is reported. Any other status is reported
			// only the first time its bit appears: status 26 after 25 both map to Signaling, so
			// the second one is dropped. None is never reported.
			if( s != PlayRTCStatus.NetworkConnected && s != PlayRTCStatus.NetworkDisconnected &&
					s != PlayRTCStatus.PeerConnected && s != PlayRTCStatus.PeerDisconnected) {
				if( s == PlayRTCStatus.None || ( (s.value&PlayRTCImpl.this.statusFlags) == s.value ) ) {
					return ;
				}
			}
			
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | s.value;
			
			if( s == PlayRTCStatus.PeerConnected ) {
				// PeerConnected clears PeerDisconnected, so after a reconnect that bit shows the
				// latest transition.
				PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags & ( ~PlayRTCStatus.PeerDisconnected.value );
			}
			
			if( PlayRTCImpl.this.observer != null ) {
				// The local uid is read on the calling thread before posting, while the connector
				// is still in place.
				final String userId = this.owner.connector.getLocalUid();
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null ) {
							PlayRTCImpl.this.observer.onStateChange(ConnectorObserver.this.owner, peerId, userId, s, e);
						}
					}
				});
			}			
		}
		
		@Override
		public void onError(final String peerId, final int stat, final int error) {
			PlayRTCStatus status = PlayRTCStatus.None;
			PlayRTCCode code = PlayRTCCode.None;
			String description = "";
			
			if( error == 1 ) {
				status = PlayRTCStatus.Initialize;
				code = PlayRTCCode.InitializeFail;
				description = "라이브러리 초기화 작업 실패";
			}
			else if( error == 2 ) {
				status = PlayRTCStatus.LocalMedia;
				code = PlayRTCCode.MediaUnsupported;
				description = "Local Media Device 미지원";
			}
			else if( error == 3 ) {
				status = PlayRTCStatus.LocalMedia;
				code = PlayRTCCode.MediaResolution;
				description = "Local Media Device 해상도 미지원";
			}
			else if( error == 4 ) {
				status = PlayRTCStatus.LocalMedia;
				code = PlayRTCCode.MediaCreationFail;
				description = "Local Media 생성 실패";
			}
			else if( error == 5 || error == 6 ) { // 채널 서버 연결 실패
				status = PlayRTCStatus.ChannelConnect;
				code = PlayRTCCode.ConnectionFail;
				description = "채널 서버 연결 실패";
			}
			else if( error == 7 ) {
				status = toStatus(stat);
				code = PlayRTCCode.SendRequestFail;
				description = "채널링 데이터 전송 실패";
			}
			else if( error == 8 ) {
				status = toStatus(stat);
				code = PlayRTCCode.MessageSyntax;
				description = "채널링 데이터 문법 오류";
			}
			else if( error == 9 ) {
				status = toStatus(stat);
				code = PlayRTCCode.ProjectIdInvalid;
				description = "채널링 과정에서 프로젝트 아이디 오류";
			}
			else if( error == 12 ) {
				status = toStatus(stat);
				code = PlayRTCCode.ChannelIdInvalid;
				description = "채널링 과정에서 채널 아이디 오류";
			}
			else if( error == 10 ) {
				status = toStatus(stat);
				code = PlayRTCCode.TokenInavlid;
				description = "채널링 과정에서 사용자 토큰 오류";
			}
			else if( error == 11 ) {
				status = toStatus(stat);
				code = PlayRTCCode.TokenExpired;
				description = "채널링 과정에서 사용자 토큰 기간 만료";
			}
			else if( error == 13 ) {
				status = toStatus(stat);
				code = PlayRTCCode.PeerMaxCount;
				description = "채널링 과정에서 Peer 접속 인원 허용 초과";
			}
			else if( error == 14 || error == 15 ) {
				status = toStatus(stat);
				code = PlayRTCCode.PeerIdInvalid;
				description = "채널링 과정에서 Peer 아이디 오류";
			}
			else if( error == 16 ) {
				status = toStatus(stat);
				code = PlayRTCCode.PeerIdAlready;
				description = "채널링 과정에서 Peer 아이디 중복 사용 오류";
			}
			else if( error == 18 ) {
				status = toStatus(stat);
				code = PlayRTCCode.ConnectionFail;
				description = "시그널 서버 연결 실패";
			}
			else if( error == 20 || error == 25 ) {
				status = toStatus(stat);
				code = PlayRTCCode.SendRequestFail;
				description = "시그널링 데이터 전송 실패";
			}
			else if( error == 21 ) {
				status = toStatus(stat);
				code = PlayRTCCode.MessageSyntax;
				description = "시그널링 데이터 문법 오류";
			}
			else if( error == 22 ) {
				status = toStatus(stat);
				code = PlayRTCCode.TokenInavlid;
				description = "시그널링 과정에서 사용자 토큰 오류";
			}
			else if( error == 23 ) {
				status = toStatus(stat);
				code = PlayRTCCode.TokenExpired;
				description = "시그널링 과정에서 사용자 토큰 기간 만료";
			}
			else if( error == 24 ) {
				status = toStatus(stat);
				code = PlayRTCCode.PeerIdInvalid;
				description = "시그널링 과정에서 Peer 아이디 오류";
			}
			else if( error == 25 || error == 27 || error == 28 ) {
				status = toStatus(stat);
				code = PlayRTCCode.ServiceError;
				description = "시그널링 과정에서 서비스 오류";
			}
			else if( error == 31 ) {
				status = PlayRTCStatus.Signaling;
				code = PlayRTCCode.SdpCreationFail;
				description = "Peer 객체 Session Description 생성 실패";
			}
			else if( error == 32 ) {
				status = PlayRTCStatus.Signaling;
				code = PlayRTCCode.SdpRegistrationFail;
				description = "Peer 객체 Session Description 등록 실패";
			}
			else if( error == 36 ) {
				status = PlayRTCStatus.PeerConnecting;
				code = PlayRTCCode.PeerConnectionFail;
				description = "Peer 객체 P2P 연결 실패";
			}
			else if( error == 35 ) {
				code = PlayRTCCode.DataChannelCreationFail;
				status = PlayRTCStatus.PeerDataChannel;
				description = "Peer 객체 DataChannel 생성 실패";
			}
			
			// The TURN refresh stops on every error, including errors that are then dropped below.
			PlayRTCImpl.this.stopTurnUpdateTick();
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onError peerId[%s] status[%s] code{%s], desc[%s]", new Object[]{peerId, Integer.valueOf(stat), code, description} );
			
			// An error is delivered only when both parts mapped. Error 7 with stat 30 gives status
			// None and is dropped, as is an unlisted number such as 19.
			if( status == PlayRTCStatus.None || code == PlayRTCCode.None ) {
				return ;
			}
			
			// The status bit is set even for a failure, so later status events mapping to the same
			// bit are de-duplicated against it in onStatusChange.
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | status.value;
			
			if( PlayRTCImpl.this.observer != null ) {
				final PlayRTCStatus s = status;
				final PlayRTCCode c = code;
				final String d = description;
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null ) {
							PlayRTCImpl.this.observer.onError(ConnectorObserver.this.owner, s, c, d);
						}
					}
				});
			}
		}
		
		@Override
		public void onData(final String peerId, final PlayRTCData data) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.PeerDataChannel.value;
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onData peerUid[%s] PlayRTCData....", new Object[]{peerId});
			
			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null ) {
							PlayRTCImpl.this.observer.onAddDataStream(ConnectorObserver.this.owner, peerId, userId, data);
						}
					}
				});
			}
		}
		
		@Override
		public void onStream(final String peerId, final PlayRTCMedia stream) {
			PlayRTCStatus state = null;
			
			if( stream.getSourceType() == PlayRTCMedia.MediaSource.Local ) {
				state = PlayRTCStatus.LocalMedia;
			}
			else {
				state = PlayRTCStatus.PeerMedia;
			}
			
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | state.value;
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onStream userId[%s] media[%s]", new Object[]{peerId, stream.getSourceType()});
			
			if( PlayRTCImpl.this.observer != null ) {
				final PlayRTCStatus s = state;
				if( s == PlayRTCStatus.LocalMedia ) {
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if( PlayRTCImpl.this.observer != null ) {
								PlayRTCImpl.this.observer.onAddLocalStream(ConnectorObserver.this.owner, stream);
							}
						}
					});
				}
				else {
					final String userId = PlayRTCImpl.this.connector.getLocalUid();
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if( PlayRTCImpl.this.observer != null ) {
								PlayRTCImpl.this.observer.onAddRemoteStream(ConnectorObserver.this.owner, peerId, userId, stream);
							}
						}
					});
				}
			}
		}
		
		@Override
		public void onUserData(final String peerId, final String data) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.UserCommand.value;
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onUserData peerId[%s] data[%s]", new Object[]{peerId, data});
			
			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				
				if( PlayRTCImpl.this.observer != null ) {
					PlayRTCImpl.this.observer.onUserCommand(this.owner, peerId, userId, data);
				}
			}
		}
		
		@Override
		public void onClose() {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.Closed.value;
			
			Logger.debug("PlayRTC", "IPlayRTCConnectorObserver onClose");
		}
		
		@Override
		public void onReject( final String peerId ) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.Ring.value;
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onReject peerId[%s]", new Object[]{peerId});

			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				
				if( PlayRTCImpl.this.observer != null ) {
					PlayRTCImpl.this.observer.onReject(this.owner, peerId, userId);
				}
			}
		}
		
		@Override
		public void onCloseChannel() {
			PlayRTCImpl.this.stopTurnUpdateTick();

			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.ChannelDisconnected.value;
			
			Logger.debug("PlayRTC", "IPlayRTCConnectorObserver onCloseChannel");
			
			if( PlayRTCImpl.this.observer != null ) {
				PlayRTCImpl.this.close();
							
				if( PlayRTCImpl.this.observer != null ) {
					ThreadUtils.runOnMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							if( PlayRTCImpl.this.observer != null ) {
								PlayRTCImpl.this.observer.onDisconnectChannel(ConnectorObserver.this.owner, ConnectorObserver.this.owner.pendingAction);
								// Clearing the observer here ends all later delivery for this
								// instance.
								PlayRTCImpl.this.observer = null; // 콜백 완료.
							}
						}
					}, 300);
				}
			}
		}
		
		@Override
		public void onAccept( final String peerId ) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.Ring.value;
			
			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onAccept peerId[%s]", new Object[]{peerId});

			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				
				if( PlayRTCImpl.this.observer != null ) {
					PlayRTCImpl.this.observer.onAccept(this.owner, peerId, userId);
				}
			}			
		}
		
		@Override
		public void onOtherCloseChannel( final String peerId ) {
			PlayRTCImpl.this.statusFlags = PlayRTCImpl.this.statusFlags | PlayRTCStatus.PeerClosed.value;

			Logger.trace((byte) 3, "PlayRTC", "IPlayRTCConnectorObserver onOtherCloseChannel peerId[%s]", new Object[]{peerId});
			
			PlayRTCImpl.this.startTurnUpdateTick();
			
			if( PlayRTCImpl.this.observer != null ) {
				final String userId = this.owner.connector.getLocalUid();
				
				ThreadUtils.runOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if( PlayRTCImpl.this.observer != null ) {
							PlayRTCImpl.this.observer.onOtherDisconnectChannel(ConnectorObserver.this.owner, peerId, userId);
						}
					}
				}, 300);
			}
		}
	}
}
