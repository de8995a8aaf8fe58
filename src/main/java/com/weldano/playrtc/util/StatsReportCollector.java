/*
 * Polls a WebRTC peer for statistics on a fixed timer and turns each batch of reports into a
 * StatsSnapshot for an observer. start cancels any earlier timer, zeroes the saved packet totals
 * and schedules a StatsTask that asks the peer for stats with this collector as the callback.
 * onComplete parses candidate-pair, ssrc and bandwidth reports, derives per-interval loss from the
 * totals saved by the previous callback, and passes the snapshot to ThreadUtils.runOnMainThread.
 * The snapshot rates loss and RTT only when a getter is called, against the thresholds
 * PlayRTCClient returns at that moment.
 */
package com.weldano.playrtc.util;

import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.PlayRTCStatsReport;
import com.weldano.playrtc.RatingThreshold;
import com.weldano.playrtc.peer.WebRTCPeer;
import com.weldano.playrtc.observer.PlayRTCStatsReportObserver;
import com.weldano.playrtc.util.android.ThreadUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public final class StatsReportCollector implements StatsObserver {
	/**
	 * Only one timer lives at a time: start and stop cancel it and set it to null, so calling stop
	 * twice does nothing.
	 */
	private Timer statsTimer = null;
	private PlayRTCStatsReportObserver observer = null;

	/**
	 * Cumulative sent-packet totals from the last onComplete; the next callback subtracts them to
	 * get the packets and losses of just that interval.
	 */
	private int prevVideoSent = 0;
	private int prevVideoLost = 0;
	private int prevAudioSent = 0;
	private int prevAudioLost = 0;

	private int prevVideoReceived = 0;
	private int prevVideoReceivedLost = 0;
	private int prevAudioReceived = 0;
	private int prevAudioReceivedLost = 0;

	public StatsReportCollector() {
	}

	/**
	 * Leaves observer and the saved totals in place, so an onComplete that still arrives after
	 * stop is parsed and delivered as usual.
	 */
	public final void stop() {
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer = null;
		}
	}

	public final void start(WebRTCPeer pc, long interval, PlayRTCStatsReportObserver target) {
		// A null peer makes the whole call a no-op: the old timer, observer and totals stay as
		// they were.
		if (pc != null) {
			observer = target;

			// Cancelling first keeps a second start from leaving two tasks polling and both
			// updating the shared totals.
			if (statsTimer != null) {
				statsTimer.cancel();
				statsTimer = null;
			}

			// minimum polling interval is 2 seconds
			if (interval < 2000) {
				interval = 2000;
			}

			// Zeroing makes the first snapshot's loss cover everything counted so far, e.g. 12
			// lost of 4000 sent gives 12/4000*255 = 0.765.
			prevVideoSent = 0;
			prevVideoLost = 0;
			prevAudioSent = 0;
			prevAudioLost = 0;

			prevVideoReceived = 0;
			prevVideoReceivedLost = 0;
			prevAudioReceived = 0;
			prevAudioReceivedLost = 0;

			statsTimer = new Timer();

			StatsTask statsTask = new StatsTask(pc);
			// The first poll runs one interval after start, not at once, then every interval; a
			// requested 500 ms becomes 2000 for both.
			statsTimer.scheduleAtFixedRate(statsTask, interval, interval);
		}
	}

	// getStats 완료 callback
	@Override
	public final void onComplete(StatsReport[] statsReports) {
		// A fresh snapshot per callback; any field that no report sets keeps its default empty
		// string or zero.
		final StatsSnapshot snapshot = new StatsSnapshot();

		// This batch's cumulative counts; if the batch has no ssrc report of a kind, that count
		// stays 0.
		int videoSent = 0;
		int videoLost = 0;
		int audioSent = 0;
		int audioLost = 0;

		int videoReceived = 0;
		int videoReceivedLost = 0;
		int audioReceived = 0;
		int audioReceivedLost = 0;

		for (StatsReport report : statsReports) {
			if (report.type.equals("googCandidatePair")) {
				// found candidate
				StatsReport.Value[] values = report.values;
				// Only a pair marked googActiveConnection true sets candidates and RTT; with
				// several active the last in the array wins, and with none the snapshot keeps
				// empty types and RTT 0.
				boolean activeConn = false;
				String lcType = "";
				String rcType = "";
				String rttStr = "0";

				for (StatsReport.Value value : values) {
					if (value.name.equals("googActiveConnection")) {
						if (value.value.equals("true")) {
							activeConn = true;
						}
					} else if (value.name.equals("googLocalCandidateType")) {
						lcType = value.value;
					} else if (value.name.equals("googRemoteCandidateType")) {
						rcType = value.value;
					} else if (value.name.equals("googRtt")) {
						rttStr = value.value;
					}
				}

				if (activeConn) {
					snapshot.setLocalCandidate(lcType);
					snapshot.setRemoteCandidate(rcType);
					// parseInt throws NumberFormatException for a non-integer value, which ends
					// onComplete before the totals are saved or the observer is called; the same
					// holds for every parseInt below.
					snapshot.setRtt(Integer.parseInt(rttStr));
				}

			} else if (report.type.equals("ssrc")) {
				// found Video or Audio
				boolean isVideo = false;
				boolean isSend = false;

				int packetsCount = 0;
				int packetsLost = 0;
				String codecName = "";

				// Direction comes only from an id ending in send; any other ssrc report is read as
				// received media.
				if (report.id.endsWith("send")) {
					isSend = true;
				}

				// isVideo follows whichever marker comes last: audioInputLevel or audioOutputLevel
				// clears it, mediaType sets it from its value, a frame width sets it, and a report
				// with none of these counts as audio.
				for (StatsReport.Value value : report.values) {
					if (isSend) {
						if (value.name.equals("audioInputLevel")) {
							isVideo = false;
							continue;
						} else if (value.name.equals("mediaType")) {
							isVideo = value.value.equals("video");
							continue;
						} else if (value.name.equals("googFrameWidthSent")) {
							snapshot.setLocalFrameWidth(Integer.parseInt(value.value));
							isVideo = true;
							continue;
						} else if (value.name.equals("googFrameHeightSent")) {
							snapshot.setLocalFrameHeight(Integer.parseInt(value.value));
							continue;
						} else if (value.name.equals("googFrameRateSent")) {
							snapshot.setLocalFrameRate(Integer.parseInt(value.value));
							continue;
						} else if (value.name.equals("packetsSent")) {
							packetsCount = Integer.parseInt(value.value);
							continue;
						} else if (value.name.equals("packetsLost")) {
							packetsLost = Integer.parseInt(value.value);
							continue;
						} else if (value.name.equals("googCodecName")) {
							codecName = value.value;
						}
					} else {
						if (value.name.equals("audioOutputLevel")) {
							isVideo = false;
							continue;
						} else if (value.name.equals("mediaType")) {
							isVideo = value.value.equals("video");
							continue;
						} else if (value.name.equals("googFrameWidthReceived")) {
							snapshot.setRemoteFrameWidth(Integer.parseInt(value.value));
							isVideo = true;
							continue;
						} else if (value.name.equals("googFrameHeightReceived")) {
							snapshot.setRemoteFrameHeight(Integer.parseInt(value.value));
							continue;
						} else if (value.name.equals("googFrameRateReceived")) {
							snapshot.setRemoteFrameRate(Integer.parseInt(value.value));
							continue;
						} else if (value.name.equals("packetsReceived")) {
							packetsCount = Integer.parseInt(value.value);
							continue;
						} else if (value.name.equals("packetsLost")) {
							packetsLost = Integer.parseInt(value.value);
							continue;
						} else if (value.name.equals("googCodecName")) {
							codecName = value.value;
						}
					}
				}

				// Each ssrc report overwrites its bucket, so with two send-video reports the later
				// one's codec and counts are used.
				if (isVideo) {
					if (isSend) {
						snapshot.setLocalVideoCodec(codecName);

						videoSent = packetsCount;
						videoLost = packetsLost;
					} else {
						snapshot.setRemoteVideoCodec(codecName);

						videoReceived = packetsCount;
						videoReceivedLost = packetsLost;
					}
				} else {
					if (isSend) {
						snapshot.setLocalAudioCodec(codecName);

						audioSent = packetsCount;
						audioLost = packetsLost;
					} else {
						snapshot.setRemoteAudioCodec(codecName);

						audioReceived = packetsCount;
						audioReceivedLost = packetsLost;
					}
				}
			}

			if (report.type.equals("VideoBwe")) {
				for (StatsReport.Value value : report.values) {
					if (value.name.equals("googAvailableSendBandwidth")) {
						snapshot.setAvailableSendBandwidth(Integer.parseInt(value.value));
					} else if (value.name.equals("googAvailableReceiveBandwidth")) {
						snapshot.setAvailableReceiveBandwidth(Integer.parseInt(value.value));
					}
				}
			}
		}

		// fraction lost since the previous report, scaled to 0..255
		float lvfl = .0f;
		// Example: prevVideoLost 10 and prevVideoSent 1000, now 30 and 1200, gives 20/200*255 =
		// 25.5; if the sent count did not change the value stays 0 rather than dividing by zero.
		int lvld = videoLost - prevVideoLost;
		int lvsd = videoSent - prevVideoSent;
		if (lvsd != 0) {
			lvfl = (lvld * 1.0f / (lvsd * 1.0f)) * 255;
		}
		snapshot.setLocalVideoFractionLost(lvfl);

		float lafl = .0f;
		int lald = audioLost - prevAudioLost;
		int lasd = audioSent - prevAudioSent;
		if (lasd != 0) {
			lafl = (lald * 1.0f / (lasd * 1.0f)) * 255;
		}
		snapshot.setLocalAudioFractionLost(lafl);


		float rvfl = .0f;
		int rvld = videoReceivedLost - prevVideoReceivedLost;
		int rvsd = videoReceived - prevVideoReceived;
		if (rvsd != 0) {
			rvfl = (rvld * 1.0f / (rvsd * 1.0f)) * 255;
		}
		snapshot.setRemoteVideoFraction(rvfl);

		float rafl = .0f;
		int rald = audioReceivedLost - prevAudioReceivedLost;
		int rasd = audioReceived - prevAudioReceived;
		if (rasd != 0) {
			rafl = (rald * 1.0f / (rasd * 1.0f)) * 255;
		}
		snapshot.setRemoteAudioFractionLost(rafl);

		// Saving totals only after all four fractions are computed keeps every delta relative to
		// the previous callback.
		prevVideoSent = videoSent;
		prevVideoLost = videoLost;
		prevAudioSent = audioSent;
		prevAudioLost = audioLost;

		prevVideoReceived = videoReceived;
		prevVideoReceivedLost = videoReceivedLost;
		prevAudioReceived = audioReceived;
		prevAudioReceivedLost = audioReceivedLost;

		// run reads the observer field when it executes, not when it is posted.
		if (observer != null) {
			ThreadUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					observer.onStatsReport(snapshot);
				}
			});
		}
	}

	/**
	 * Timer task bound to the enclosing collector: each run asks the peer for stats with that
	 * collector as the callback, so results land in onComplete.
	 */
	public final class StatsTask extends TimerTask {
		private WebRTCPeer collector = null;

		public StatsTask(WebRTCPeer pc) {
			collector = pc;
		}

		@Override
		public void run() {
			if (collector != null) {
				collector.getStats(StatsReportCollector.this);
			}
		}
	}

	/**
	 * A level and value pair; the no-argument form, level 0 and value 0, is what a lookup with no
	 * matching range returns.
	 */
	public final class RatingValueImpl implements PlayRTCStatsReport.RatingValue {
		private int level = 0;
		private float value = 0;

		public RatingValueImpl() {
		}

		public RatingValueImpl(int lv, float v) {
			level = lv;
			// The stored value is the input as given; getRttRating passes the halved RTT, so an
			// RTT of 850 is reported as 425.
			value = v;
		}

		@Override
		public final int getLevel() {
			return level;
		}

		@Override
		public final float getValue() {
			return value;
		}
	}

	/**
	 * One poll's parsed values: onComplete fills it through the setters and the observer reads it
	 * through the PlayRTCStatsReport getters.
	 */
	public final class StatsSnapshot implements PlayRTCStatsReport {
		private String localCandidate = "";
		private String remoteCandidate = "";
		private String localVideoCodec = "";
		private String localAudioCodec = "";
		private String remoteVideoCodec = "";
		private String remoteAudioCodec = "";

		private int localFrameWidth = 0;
		private int localFrameHeight = 0;
		private int remoteFrameWidth = 0;
		private int remoteFrameHeight = 0;
		private int localFrameRate = 0;
		private int remoteFrameRate = 0;

		private int availableSendBandwidth = 0;
		private int availableReceiveBandwidth = 0;
		private int rtt = 0;

		private float localAudioFractionLost = 0f;
		private float localVideoFractionLost = 0f;
		private float remoteAudioFractionLost = 0f;
		private float remoteVideoFraction = 0f;

		// looks up the first of the five thresholds whose range contains the value
		private RatingValueImpl findRating(ArrayList<RatingThreshold> ratings, float value) {
			// Exactly five entries are read, so a shorter list throws IndexOutOfBoundsException;
			// both bounds are inclusive, so a value on a shared bound goes to the earlier entry,
			// and no match yields level 0 and value 0.
			for (int i = 0; i < 5; i++) {
				RatingThreshold r = ratings.get(i);
				if (value >= r.getLowerBound()
						&& value <= r.getUpperBound()) {
					return new RatingValueImpl(r.getLevel(), value);
				}
			}
			return new RatingValueImpl();
		}

		public final void setLocalAudioFractionLost(float localAudioFractionLost) {
			this.localAudioFractionLost = localAudioFractionLost;
		}

		public final void setLocalFrameWidth(int localFrameWidth) {
			this.localFrameWidth = localFrameWidth;
		}

		public final void setLocalCandidate(String localCandidate) {
			this.localCandidate = localCandidate;
		}

		public final void setLocalVideoFractionLost(float localVideoFractionLost) {
			this.localVideoFractionLost = localVideoFractionLost;
		}

		public final void setLocalFrameHeight(int localFrameHeight) {
			this.localFrameHeight = localFrameHeight;
		}

		public final void setRemoteCandidate(String remoteCandidate) {
			this.remoteCandidate = remoteCandidate;
		}

		public final void setRemoteAudioFractionLost(float remoteAudioFractionLost) {
			this.remoteAudioFractionLost = remoteAudioFractionLost;
		}

		public final void setRemoteFrameWidth(int remoteFrameWidth) {
			this.remoteFrameWidth = remoteFrameWidth;
		}

		public final void setLocalVideoCodec(String localVideoCodec) {
			this.localVideoCodec = localVideoCodec;
		}

		public final void setRemoteVideoFraction(float remoteVideoFraction) {
			this.remoteVideoFraction = remoteVideoFraction;
		}

		public final void setRemoteFrameHeight(int remoteFrameHeight) {
			this.remoteFrameHeight = remoteFrameHeight;
		}

		public final void setLocalAudioCodec(String localAudioCodec) {
			this.localAudioCodec = localAudioCodec;
		}

		public final void setLocalFrameRate(int localFrameRate) {
			this.localFrameRate = localFrameRate;
		}

		public final void setRemoteVideoCodec(String remoteVideoCodec) {
			this.remoteVideoCodec = remoteVideoCodec;
		}

		public final void setRemoteFrameRate(int remoteFrameRate) {
			this.remoteFrameRate = remoteFrameRate;
		}

		public final void setRemoteAudioCodec(String remoteAudioCodec) {
			this.remoteAudioCodec = remoteAudioCodec;
		}

		public final void setAvailableSendBandwidth(int availableSendBandwidth) {
			this.availableSendBandwidth = availableSendBandwidth;
		}

		public final void setAvailableReceiveBandwidth(int availableReceiveBandwidth) {
			this.availableReceiveBandwidth = availableReceiveBandwidth;
		}

		public final void setRtt(int rtt) {
			this.rtt = rtt;
		}

		@Override
		public final int getAvailableReceiveBandwidth() {
			return availableReceiveBandwidth;
		}

		@Override
		public final int getAvailableSendBandwidth() {
			return availableSendBandwidth;
		}

		@Override
		public final RatingValue getFractionRating() {
			// Reads the same field with the same thresholds as getRemoteVideoFractionLost, so both
			// return equal ratings.
			return findRating(PlayRTCClient.getVideoThresholds(), remoteVideoFraction);
		}

		@Override
		public final String getLocalAudioCodec() {
			return localAudioCodec;
		}

		@Override
		public final RatingValue getLocalAudioFractionLost() {
			// Thresholds are fetched on every call, so changing them rates the same snapshot
			// differently.
			return findRating(PlayRTCClient.getAudioThresholds(), localAudioFractionLost);
		}

		@Override
		public final String getLocalCandidate() {
			return localCandidate;
		}

		@Override
		public final int getLocalFrameHeight() {
			return localFrameHeight;
		}

		@Override
		public final int getLocalFrameRate() {
			return localFrameRate;
		}

		@Override
		public final int getLocalFrameWidth() {
			return localFrameWidth;
		}

		@Override
		public final String getLocalVideoCodec() {
			return localVideoCodec;
		}

		@Override
		public final RatingValue getLocalVideoFractionLost() {
			return findRating(PlayRTCClient.getVideoThresholds(), localVideoFractionLost);
		}

		@Override
		public final String getRemoteAudioCodec() {
			return remoteAudioCodec;
		}

		@Override
		public final RatingValue getRemoteAudioFractionLost() {
			return findRating(PlayRTCClient.getAudioThresholds(), remoteAudioFractionLost);
		}

		@Override
		public final String getRemoteCandidate() {
			return remoteCandidate;
		}

		@Override
		public final int getRemoteFrameHeight() {
			return remoteFrameHeight;
		}

		@Override
		public final int getRemoteFrameRate() {
			return remoteFrameRate;
		}

		@Override
		public final int getRemoteFrameWidth() {
			return remoteFrameWidth;
		}

		@Override
		public final String getRemoteVideoCodec() {
			return remoteVideoCodec;
		}

		@Override
		public final RatingValue getRemoteVideoFractionLost() {
			return findRating(PlayRTCClient.getVideoThresholds(), remoteVideoFraction);
		}

		@Override
		public final int getRtt() {
			return rtt;
		}

		@Override
		public final RatingValue getRttRating() {
			RatingValue r = null;
			// Integer halving picks the level while the stored value uses float halving: rtt 1001
			// gives i 500, level 5, value 500.5, and rtt 399 gives i 199, level 1, value 199.5.
			int i = rtt / 2;

			// Bands are checked from the top, so any i of 500 or more is level 5 and anything
			// under 200, negative included, is level 1.
			if (i >= 500) {
				r  = new RatingValueImpl(5, rtt / 2f);
			} else if (i >= 400) {
				r  = new RatingValueImpl(4, rtt / 2f);
			} else if (i >= 300) {
				r  = new RatingValueImpl(3, rtt / 2f);
			} else if (i >= 200) {
				r  = new RatingValueImpl(2, rtt / 2f);
			} else {
				r  = new RatingValueImpl(1, rtt / 2f);
			}

			return r;
		}
	}
}
