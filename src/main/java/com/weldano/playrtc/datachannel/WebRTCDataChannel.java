/*
 * Wraps one WebRTC data channel for sending and for relaying received events. Each send method
 * checks the channel state and queues a SendRequest. A single background sender thread takes
 * requests from the queue in order and splits each payload into fragments of at most 8192 bytes,
 * each with a binary header. Start, progress, completion and error events go through SendHandler
 * to the listener on the handler's thread. Incoming events from DataChannelObserver go straight to
 * the same listener, tagged with this peer's user id. The queue, the closed flag and sendThread
 * are shared between caller threads, the sender thread and close(); the queue is guarded by its
 * own monitor.
 */
package com.weldano.playrtc.datachannel;

import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.weldano.playrtc.PlayRTCClient;
import com.weldano.playrtc.peer.WebRTCPeer.PeerType;
import com.weldano.playrtc.observer.PlayRTCSendDataObserver;
import com.weldano.playrtc.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * data-channel
 * (webrtc data-channel)
 */
public final class WebRTCDataChannel implements DataChannelObserver.DataChannelEvents {

	/**
	 * state-types of channel 
	 */
	public enum ChannelState { NONE, CONNECTING, OPEN, CLOSING, CLOSED}
	
	/**
	 * Register Channel-State-listener  
	 * @param listener Channel-State-listener instance 
	 */
	public final void setListener(DataChannelListener listener) {
		// The listener is kept here as a strong reference, because SendHandler holds it only
		// weakly. The receive callbacks further down read this field directly.
		this.listener = listener;
		// SendHandler's listener reference starts out null, and handleMessage reads it for every
		// message. So this call must happen before the first send, or before any error is posted.
		this.handler.setListener(listener);
	}	

	/**
	 * Send Text-Data 
	 * @param requestId       request-id-numeric
	 * @param destUserId      dest. userid
	 * @param text            text
	 * @param observer        send-text observer
	 * @return true if the data has been successfully queued for transmission
	 */
	public final boolean sendText(long requestId, String destUserId, String text, PlayRTCSendDataObserver observer) {
		// Logs the full text. It then either queues a kind-1 request and returns true, or posts
		// error 3001 and returns false. A true result only means the request was queued; the
		// outcome arrives later through the listener.
		Logger.log((byte) 3, "WebRTCDataChannel", "sendTextData id[%s] len[%d] [%s]", new Object[]{String.valueOf(requestId), text.length(), text});
		
		// send data
		if( dataChannel != null && this.observer.getState() == DataChannel.State.OPEN ) {
			SendRequest sreq = new SendRequest();
			sreq.userId  = destUserId;
			sreq.kind       = 1;  // text
			sreq.requestId  = requestId;
			sreq.text       = text;
			sreq.observer   = observer;
			synchronized (queue) {
				queue.add(sreq);
			}
			// A sender is started only when none is recorded. A sender that is already running
			// polls the queue again after each request it finishes.
			if( this.sendThread == null ) {
				this.startSendThread();
			}
		}
		else {
			// channel state error
			Logger.debug("WebRTCDataChannel", "data-channel not opened...");
			// postErrorDelayed posts the error callback 100 ms later, so it reaches the listener
			// after this method has already returned false.
			this.postErrorDelayed(requestId, 3001, "data-channel not opened", observer);
			return false;
		}
		return true;
	}

	/**
	 * Send Byte-Data
	 * @param requestId       request-id-numeric
	 * @param destUserId      dest. userid
	 * @param data            data
	 * @param mimetype        mime-type string
	 * @param observer        send-data observer
	 * @return      true if the data has been successfully queued for transmission
	 */
	public final boolean sendBytes(long requestId, String destUserId, byte[] data, String mimetype, PlayRTCSendDataObserver observer) {
		Logger.log((byte) 3, "WebRTCDataChannel", "sendByteData id[%s] len[%s] mimeType[%s]", new Object[]{String.valueOf(requestId), data.length+"", mimetype});
		
		// MIME Type용량 256bytes 제한이 있음
		if( mimetype != null && mimetype.getBytes().length > 256 ) {
			// The MIME string may be at most 256 bytes, measured in the platform default charset,
			// because the first fragment reserves a 256-byte field for it. An oversized value is
			// rejected with error 3010 before the channel state is checked.
			Logger.error("WebRTCDataChannel", "datachannel send. mimeType invalid param...");
			this.postErrorDelayed(requestId, 3010, "send fail", observer);
			return false;
		}
		
		// send data
		if( dataChannel != null && this.observer.getState() == DataChannel.State.OPEN ) {
			SendRequest sreq = new SendRequest();
			sreq.userId  = destUserId;
			sreq.kind       = 2;  // binary
			sreq.requestId  = requestId;
			sreq.bytes      = data;
			// A null MIME type is stored as an empty string. buildFragments then leaves it out of
			// the header, so the MIME field stays zero-filled.
			sreq.mimeType = mimetype == null ? "" : mimetype;
			sreq.observer   = observer;
			synchronized (queue) {
				queue.add(sreq);
			}
			if( this.sendThread == null ) {
				this.startSendThread();
			}
		}
		else {
			// channel state error
			Logger.error("WebRTCDataChannel", "channel not opened...");
			this.postErrorDelayed(requestId, 3001, "channel not opened", observer);
			return false;
		}
		return true;
	}
	
	/**
	 * Send File
	 * @param requestId request-id-numeric
	 * @param destUserId dest. userid
	 * @param f          file
	 * @param observer   send-file observer
	 * @return true if the data has been successfully queued for transmission
	 */
	public final boolean sendFile(long requestId, String destUserId, File f, PlayRTCSendDataObserver observer) {
		Logger.log((byte) 3, "WebRTCDataChannel", "sendFileData id[%s] f[%s]", new Object[]{String.valueOf(requestId), f.getAbsoluteFile()});

		String fileName = f.getName();
		String mimeType = "";
		
		// send data
		if( dataChannel != null && this.observer.getState() == DataChannel.State.OPEN ) {
			// The MIME type comes from the text after the last dot, so "photo.JPG" looks up "JPG".
			// A name without a dot keeps the empty MIME type, and an extension MimeTypeMap does
			// not know gives null.
			int pos = fileName.lastIndexOf(".");
			if( pos != -1 ) {
				mimeType = getMimeType(fileName.substring(pos+1));
			}
			SendRequest sreq = new SendRequest();
			sreq.userId  = destUserId;
			sreq.kind       = 3;  // file
			sreq.requestId  = requestId;
			// Only the File itself is stored. Its name and length are read when the sender thread
			// reaches this request.
			sreq.file       = f;
			sreq.mimeType   = mimeType;
			sreq.observer   = observer;
			
			synchronized (queue) {
				queue.add(sreq); 	
			}
			if( this.sendThread == null ) {
				this.startSendThread();
			}
		}
		else {
			// channel state error
			Logger.error("WebRTCDataChannel", "channel not opened...");
			this.postErrorDelayed(requestId, 3001, "channel not opened", observer);
			return false;
		}
		return true;
	}
	
	/**
	 * Send InputStream
	 * @param requestId       request-id-numeric
	 * @param destUserId      dest. userid
	 * @param inputStream     filestream
	 * @param fileName        filename
	 * @param observer        send-filestream observer
	 * @return true if the data has been successfully queued for transmission
	 */
	public final boolean sendStream(long requestId, String destUserId, InputStream inputStream, String fileName, PlayRTCSendDataObserver observer) {
		// Unlike the other send methods, this one rejects a null stream with error 3020 before it
		// checks the channel state.
		Logger.log((byte) 3, "WebRTCDataChannel", "sendFileData id[%s] InputStream[%s]", new Object[]{String.valueOf(requestId), fileName});

		// send data
		if( inputStream == null ) {
			// inputstream is null
			Logger.error("WebRTCDataChannel", "InputStream is null...");
			this.postErrorDelayed(requestId, 3020, "InputStream is null", observer);
			return false;
		}
		else if( !(dataChannel != null && this.observer.getState() == DataChannel.State.OPEN) ) {
			// channel state error
			Logger.error("WebRTCDataChannel", "channel not opened...");
			this.postErrorDelayed(requestId, 3001, "channel not opened", observer);
			return false;
		}

		String mimeType = "";
		// fileName must not be null here. The extension lookup uses the same last-dot rule as
		// sendFile.
		int pos = fileName.lastIndexOf(".");
		if( pos != -1 ) {
			mimeType = getMimeType(fileName.substring(pos+1));
		}
		SendRequest sreq = new SendRequest();
		sreq.kind       = 4;  // inputstream
		sreq.userId  = destUserId;
		sreq.requestId  = requestId;
		sreq.stream     = inputStream;
		sreq.fileName   = fileName;
		sreq.mimeType   = mimeType;
		sreq.observer   = observer;
		synchronized (queue) {
			queue.add(sreq); 	
		}
		if( this.sendThread == null ) {
			this.startSendThread();
		}
		return true;
	}
	
	/**
	 * get-label 
	 * @return  datachannel label
	 */
	public final String getLabel() { 
		return this.label; 
	}

	/**
	 * get role of peer-object
	 * @return channel-holding peer-role
	 */
	public final PeerType getRole() {  
		return this.role;  
	}	
	
	/**
	 * close channel object
	 */
	public final void close() {
		// Setting closed and clearing the queue under the queue lock stops the sender. Its
		// fragment loops test closed before each fragment, and its outer loop tests it before each
		// request. Requests still waiting in the queue are dropped without any callback.
		synchronized( queue ) {
			this.closed = true;
			this.queue.clear();
		}
		
		if( dataChannel == null ) {
			return;
		}

		// The sender thread is let finish its current fragment before the channel is released.
		Thread sender = sendThread;
		// Waits for the sender thread to finish. The join is skipped when close() runs on the
		// sender thread itself, which would otherwise wait on itself. If the wait is interrupted,
		// the interrupt flag is restored and disposal goes ahead.
		if( sender != null && sender != Thread.currentThread() ) {
			try {
				sender.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// Unregistering before dispose stops further observer callbacks into this object. After
		// this both references are null, so later send calls take the not-opened branch.
		dataChannel.unregisterObserver();
		dataChannel.dispose();
		
		dataChannel = null;
		observer    = null;
	}
	
	/**
	 * Wraps an existing channel. extendedHeader keeps its default of false here, and the observer
	 * is registered before the handler exists.
	 */
	public WebRTCDataChannel(PlayRTCClient rtc, PeerType role, 
							 	String userId,  DataChannel dc, String label) {
		this.rtc  = rtc;
		this.userId = userId;
		this.role = role;
		this.dataChannel = dc;
		this.label       = label;
		this.registerObserver(dc, label);
		this.handler = new SendHandler();
	}
	
	/**
	 * Creates the channel on the given peer connection. extendedHeader is assigned before
	 * registerObserver because the observer receives the flag when it is constructed.
	 */
	public WebRTCDataChannel(PlayRTCClient rtc, PeerConnection peerConnection, PeerType role, 
						     	String userId, String label, 
						     	boolean unreliable, boolean extendedHeader) {
		this.rtc  = rtc;
		this.userId = userId;
		this.role = role;
		this.label       = label;
		this.extendedHeader = extendedHeader;
		DataChannel.Init config = new DataChannel.Init();
		// Unreliable mode asks for unordered delivery with zero retransmits and leaves the
		// retransmit time and stream id at -1. Reliable mode asks for ordered delivery on stream
		// id 1 with up to three retransmits.
		if( unreliable ) {
			config.ordered  = false;
			config.maxRetransmits   = 0;
			config.maxRetransmitTimeMs  = -1;
			config.id       = -1;
		}
		else {
			config.ordered  = true;
			config.id       = 1;
			config.maxRetransmits = 3;
		}
		DataChannel dc = peerConnection.createDataChannel(label, config);
		this.registerObserver(dc, label);
		this.dataChannel = dc;
		this.handler = new SendHandler();
	}
	
	private PlayRTCClient 				  rtc;
	private String 						  label       = "datachannel";
	private DataChannel                   dataChannel = null;
	private String                        userId  = null;
	private boolean                       extendedHeader = false;
	private PeerType                     role        = PeerType.OFFER;
	/**
	 * Set once by registerObserver. Every send path calls its getState() for the OPEN check, and
	 * close() sets it to null.
	 */
	private DataChannelObserver           observer    = null;
	private DataChannelListener           listener    = null;
	private WebRTCDataChannel.SendHandler handler     = null;
	private Thread                        sendThread  = null;
	/**
	 * closed also serves as a sender-running flag. It is true before the first send, set false
	 * just before a sender starts, and set true again when the sender exits or close() runs.
	 */
	private boolean                       closed      = true;
	
	/**
	 * Holds pending SendRequest objects in FIFO order. Every access synchronizes on the list
	 * itself, because callers add from their own threads while the sender polls.
	 */
	LinkedList 							  queue = new LinkedList();
	/**
	 * Running byte count (char count for text) for the request in progress. Each fragment method
	 * resets it to zero at its start, and only the sender thread updates it.
	 */
	private long                          bytesSent = 0;
	/**
	 * Poll interval in milliseconds used while waiting for the channel's bufferedAmount to reach
	 * zero before each fragment.
	 */
	private long                          bufferWaitMs = 20;
	
	/**
	 * Returns the number of bytes writeHeader writes for a fragment. Any fragment after the first
	 * gets 20. The first gets 36, 70, 548 or 582, depending on the name fields and the extended
	 * header. The name branch is taken when the data type equals 1, while writeHeader writes the
	 * name fields when the type equals BlockHeader.BINARY_TYPE.
	 */
	private final int headerSize(int fragmentIndex, int fragmentType) {
		int size = 0;
		if( fragmentIndex == 0 ) {
			// first header size
			// [ReqID-8][Type-4][userId-34][TotalSize-8][HasName-4][Name-256][MIME-256][count-4][index-4][size-4]
			if( fragmentType == 1 ) {  // has-name
			  // First-fragment header size in bytes: request id 8, header type 4, has-name flag 4, two
			  // 256-byte name/MIME fields, total size 8, count 4, index 4, payload length 4; the
			  // extended header adds a 34-byte user id. Without a name the two 256-byte fields are
			  // dropped. These sums must match what writeHeader emits or the allocated buffer
			  // overflows.
			  size = extendedHeader ? 8 + 4 + 4 + 34 + 256 + 256 + 8 + 4 + 4 + 4 : 8 + 4 + 4 + 256 + 256 + 8 + 4 + 4 + 4;
			}
			else {
			  // Without name fields the first header is 8 + 4 + 4 + 8 + 4 + 4 + 4 = 36 bytes, or
			  // 70 with the 34-byte user id.
			  size = extendedHeader ? 8 + 4 + 4 + 34 + 8 + 4 + 4 + 4 : 8 + 4 + 4 + 8 + 4 + 4 + 4;
			}
		}
		else {
			// 2~N header size
			// [ReqID-8][Type-4][index-4][size-4]
			size = 8 + 4 + 4 + 4;
		}
		return size;
	}
	
	/**
	 * Returns the MIME type for a file extension. "3ga", in any letter case, maps to audio/3gpp.
	 * Anything else goes to Android's MimeTypeMap, which can return null. A null extension gives
	 * the empty string.
	 */
	private static String getMimeType(String extension) {
		if( extension == null ) {
			return "";
		}
		
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		
		if( extension.toLowerCase(Locale.ENGLISH).equals("3ga") ) {
			return "audio/3gpp";
		}
		
		return mime.getMimeTypeFromExtension(extension);
	}
	
	/**
	 * An interrupted sleep prints the stack trace and returns early. The exception does not reach
	 * the send loops.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carries one event from the sender thread to SendHandler in Message.obj. Each post builds a
	 * new instance, so the sender never changes data the handler is still reading.
	 */
	private final class MessageData {
		public String                       userId = "";
		public long                         requestId = 0;
		public String                       label = "";
		public long                         totalBytes = 0;
		public long                         bytesSent  = 0;
		public int                          fragmentIndex = -1;
		public int                          fragmentCount = -1;
		public int                          errorCode     = -1;
		public String                       errorMessage  = null;
		public PlayRTCSendDataObserver      observer      = null;
	}
	
	/**
	 * Reports a failure through the handler after a 100 ms delay. The user id and label come from
	 * this channel, and the code and message come from the caller. Codes used in this class are
	 * 3001 (channel not open), 3010 (send failure or bad MIME), 3020 (stream or file problem) and
	 * 0 for a file read IOException.
	 */
	private void postErrorDelayed(long requestId, int errorCode, String errorMessage, PlayRTCSendDataObserver observer) {
		Message msg = this.handler.obtainMessage(SendHandler.MSG_SEND_ERROR);
		MessageData data = new MessageData();
		data.userId           = this.userId;
		data.label           = this.label;
		data.requestId    = requestId;
		data.errorCode    = errorCode;
		data.errorMessage = errorMessage;
		data.observer     = observer;
		msg.obj = data;
		this.handler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Posted without delay, so progress events for successive fragments arrive in the order the
	 * fragments were sent.
	 */
	private void postProgress(long requestId, long totalBytes, long bytesSent, 
							  int  fragmentIndex, int fragmentCount, 
							  PlayRTCSendDataObserver observer) {
		Message msg = this.handler.obtainMessage(SendHandler.MSG_SEND_PROGRESS);
		MessageData data = new MessageData();
		data.userId           = this.userId;
		data.label           = this.label;
		data.requestId    = requestId;
		data.bytesSent    = bytesSent;
		data.totalBytes   = totalBytes;
		data.fragmentIndex= fragmentIndex;
		data.fragmentCount= fragmentCount;
		data.observer     = observer;
		msg.obj = data;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * Writes the fragment header big-endian at the buffer's current position. The request id and
	 * total size are written as doubles, which are exact for whole numbers up to 2^53. The first
	 * fragment carries id, type, optional 34-byte user id, total size, data type, optional
	 * 256-byte name and MIME fields, and count. Every fragment then ends with its index and
	 * payload length. The bytes written must equal headerSize for the same fragment, because the
	 * buffer is sized from it.
	 */
	private void writeHeader(ByteBuffer byteBuffer, BlockHeader frag) {
		// [Request-ID]
		byteBuffer.putDouble(frag.getId() * 1.0);

		// [Type]
		int headerType = frag.getHeaderType();
		// Only the master header (type 0, the first fragment) carries the extended first-header
		// fields.
		byteBuffer.putInt(headerType & 0xFFFFFFFF);
		
		if( headerType == BlockHeader.MASTER_HEADER ) {
			if( extendedHeader ) {
				// [userId]
				byte[] buffer = new byte[34];
				// Fixed-size fields are zero-filled, so shorter strings are padded with zeros; a
				// longer user id or file name is cut at the field size.
				java.util.Arrays.fill(buffer, (byte) 0);
				// Strings are stored as UTF-16 code units through encodeUtf16, two bytes per char.
				// The 34-byte field therefore holds 17 chars, and each 256-byte field holds 128.
				if( frag.getSenderId() != null && frag.getSenderId().isEmpty() != true ) {
					byte[] bytesTmp = encodeUtf16(frag.getSenderId());
					System.arraycopy(bytesTmp, 0, buffer, 0, Math.min(bytesTmp.length, buffer.length));
				}			
				byteBuffer.put(buffer);
			}
			
			// [TotalSize]
			byteBuffer.putDouble(frag.getTotalSize() * 1.0);
			
			// [Name-Len]
			byteBuffer.putInt(frag.getDataType() & 0xFFFFFFFF);
			
			// Name, MIME
			if( frag.getDataType() == BlockHeader.BINARY_TYPE ) {
				// [Name]
				byte[] buffer = new byte[256];
				java.util.Arrays.fill(buffer, (byte) 0);
				if (frag.getFileName() != null && frag.getFileName().isEmpty() != true) {
					byte[] bytesTmp = encodeUtf16(frag.getFileName());
					System.arraycopy(bytesTmp, 0, buffer, 0, Math.min(bytesTmp.length, buffer.length));
				}
				byteBuffer.put(buffer); 
				
				// [mime]
				buffer = new byte[256];
				java.util.Arrays.fill(buffer, (byte) 0);
				if (frag.getMimeType() != null && frag.getMimeType().isEmpty() != true) {
					byte[] bytesTmp = encodeUtf16(frag.getMimeType());
					System.arraycopy(bytesTmp, 0, buffer, 0, bytesTmp.length);
				}
				byteBuffer.put(buffer);
			}
			
			// [count]
			byteBuffer.putInt(frag.getBlockCount() & 0xFFFFFFFF);
		}

		// [index]
		byteBuffer.putInt(frag.getBlockIndex() & 0xFFFFFFFF);
		
		// [len]
		byteBuffer.putInt(frag.getBlockDataSize() & 0xFFFFFFFF);
	}

	/**
	 * Registers at most one observer: while observer is non-null, a second call returns early. The
	 * observer receives this object as the target for its events.
	 */
	private void registerObserver(DataChannel dc, String label) {
		if( this.observer != null ) {
			return ;
		} 

		// register observer
		observer = new DataChannelObserver(dc, label, this, extendedHeader);		
		dc.registerObserver(observer);
	}

	/**
	 * Computes fragment headers for totalSize bytes without touching the data. The first payload
	 * is 8156 bytes, minus 512 for the name fields and 34 for the user id when they are present.
	 * Later payloads are 8172 bytes. Example with a name and no extended header: the first payload
	 * is 7644. For 20000 bytes, 12356 remain, and 12356 / 8172 is 1 with remainder 4184. That
	 * gives 3 fragments of 7644, 8172 and 4184 bytes.
	 */
	private BlockHeader[] buildFragments(long requestId, String userId, long totalSize, boolean hasName, String fileName, String mimeType) {
		//   [payload(first)] + [2~n payload] + ...
		long firstPayloadLen   = hasName ? 8156 - (extendedHeader ? 546 : 512) : 8156 - (extendedHeader ? 34 : 0);
		// Later fragments carry a 20-byte header (request id 8, header type 4, index 4, length 4), so
		// each holds 8172 payload bytes of an 8192-byte message.
		long remainPayloadLen  = 8192 - 20;
		long remainder = 0;
		int  fragments = 0;
		
		// When totalSize equals firstPayloadLen, the else branch runs with source 0 and remainder
		// 0, which still gives one fragment. An empty payload gives one fragment of length 0.
		if (totalSize < firstPayloadLen) {
			// one-packet
			fragments = 1;
			remainder = totalSize;
		}
		else {
			// many packet(n)
			long source = totalSize - firstPayloadLen;
			remainder  = source % remainPayloadLen;
			fragments = 1 + (int) (source / remainPayloadLen);
			if( remainder > 0 ) {
				fragments += 1;
			}
		}

		BlockHeader[] frags = new BlockHeader[fragments];
		for(int frc=0; frc<fragments; frc++) {
			frags[frc] = new BlockHeader();
			frags[frc].setId(requestId);
			frags[frc].setSenderId(userId);
			frags[frc].setBlockIndex(frc);
			frags[frc].setBlockCount(fragments);
			
			// Only fragment 0 gets the master header type. Every fragment still records total
			// size, data type, name and MIME, but writeHeader writes those only for the master
			// header.
			if( frc == 0 ) {
				frags[frc].setHeaderType(BlockHeader.MASTER_HEADER);
				
				// [TotalSize]
				frags[frc].setTotalSize(totalSize);
				
				// [(F)Name]
				frags[frc].setDataType( hasName ? BlockHeader.BINARY_TYPE : BlockHeader.TEXT_TYPE);
				
				// [(F)filename]
				if( hasName && fileName != null && !fileName.isEmpty() ) {
					frags[frc].setFileName(fileName);
				}
				
				// [(F)mime]
				if( hasName && mimeType != null && !mimeType.isEmpty() ) {
					frags[frc].setMimeType(mimeType);
				}
			}
			else {
				frags[frc].setHeaderType(BlockHeader.FRAGMENTS_HEADER);
				
				// [TotalSize]
				frags[frc].setTotalSize(totalSize);
				
				// [(F)Name]
				frags[frc].setDataType( hasName ? BlockHeader.BINARY_TYPE : BlockHeader.TEXT_TYPE);
				
				// [(F)filename]
				if( hasName && fileName != null && !fileName.isEmpty() ) {
					frags[frc].setFileName(fileName);
				}
				
				// [(F)mime]
				if( hasName && mimeType != null && !mimeType.isEmpty() ) {
					frags[frc].setMimeType(mimeType);
				}
			}

			// total-packet-length?
			if (frc == fragments-1 && remainder > 0) {
				frags[frc].setBlockDataSize((int)remainder);
			}
			else {
				frags[frc].setBlockDataSize(frc==0 ? (int)Math.min(firstPayloadLen, totalSize) : (int)remainPayloadLen);
			}
		}		
		return frags;
	}
	
	/**
	 * Passes a null file name, so data sent through sendBytes carries only a MIME type in the
	 * name-bearing header.
	 */
	private BlockHeader[] buildFragments(long requestId, String userId, byte[] data, boolean hasName, String mimeType) {
		return buildFragments(requestId, userId, data.length, hasName, null, mimeType);
	}
	
	/**
	 * Encodes the text as UTF-16, two bytes per char, splits it with the no-name layout, and sends
	 * each fragment as a non-binary message once the channel buffer drains. totalLength and
	 * progress count chars: "hello" is 10 bytes, with totalLength 5 and one fragment reporting
	 * bytesSent 5. Posts 3010 and returns false if the channel leaves OPEN or a send fails.
	 * Returns false without a callback if close or an interrupt stops the loop.
	 */
	private boolean sendTextFragments(SendRequest sreq){
		
		///////////////////////////////////////////////////
		// [0-1] txt  encode to utf16(2byte)
		String source = sreq.text;
		// burst is the number of bytes per char, used to turn byte counts into char counts for
		// progress.
		int burst = 2;
		ByteBuffer bbuf = ByteBuffer.allocate(source.length() * 2);
		for (int frc = 0; frc < source.length(); frc++) {
			// Each char is written as one 16-bit big-endian unit, so a surrogate pair stays two units.
			short utf16 = (short) source.charAt(frc);
			bbuf.putShort(utf16);
		}
		byte[] data = new byte[bbuf.limit()];
		bbuf.flip();
		bbuf.get(data);

		///////////////////////////////////////////////////
		// build fragments
		sreq.totalLength = data.length/burst;
		BlockHeader[] frags = buildFragments(sreq.requestId, sreq.userId, data, false, null);

		///////////////////////////////////////////////////
		// send data
		int redzone   = 0;
		int fragcount = frags.length;
		
		bytesSent = 0;
		int frc = 0;
		// closed and the interrupt flag are checked again before every fragment, so close() takes
		// effect between fragments rather than within one.
		for (frc = 0; frc<fragcount && closed != true && !Thread.currentThread().isInterrupted(); frc++) {
			// open datachannel check
			if ( dataChannel == null || observer.getState() != DataChannel.State.OPEN ) {
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}

			BlockHeader frag = frags[frc];
			Logger.log((byte) 3, "WebRTCDataChannel", "FragmentHeader[%d] %s", new Object[]{frc, frag.toString()});

			// header-size
			int header = headerSize(frag.getBlockIndex(), frag.getDataType());

			// write to bytebuffer
			bytesSent += (frag.getBlockDataSize()/burst);
			byte[] frgdata = new byte[frag.getBlockDataSize()];
			ByteBuffer byteBuffer = ByteBuffer.allocate(frag.getBlockDataSize() + header);
			writeHeader(byteBuffer, frag);
			
			// write data(copy content -> fragment-size:data)
			System.arraycopy(data, redzone, frgdata, 0, frag.getBlockDataSize() );
			byteBuffer.put(frgdata, 0, frag.getBlockDataSize() );
			// redzone is the offset in data of the next unsent byte. It advances by each
			// fragment's payload size, so after fragment k it equals the sum of payload sizes 0
			// through k.
			redzone += frag.getBlockDataSize();

			// build message-buffer (text goes in non-binary frames: the receiver reads the
			// fragments after the first as text only then)
			byteBuffer.position(0);
			// Each fragment is sent only once bufferedAmount reaches zero, polling every
			// bufferWaitMs. As a result, at most one of this sender's fragments sits in the
			// channel's send buffer at a time.
			DataChannel.Buffer buf = new DataChannel.Buffer(byteBuffer,false);
			
			// wait until the channel buffer is drained
			while (dataChannel.bufferedAmount() > 0) {
				sleep(bufferWaitMs);
			}
		
			// send data-fragments
			boolean sendOk = dataChannel.send(buf);
			if (sendOk == false) {
				// send fail!!
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}
			
			// sreq.bytesSent is copied so the sender thread can put it in the completion event
			// after this method returns true.
			sreq.bytesSent = bytesSent;
			this.postProgress(sreq.requestId, sreq.totalLength, sreq.bytesSent, frc, fragcount, sreq.observer);
		}
		
		// After a full loop frc equals fragcount; a loop stopped by close or interrupt leaves frc
		// below fragcount.
		return frc == fragcount ? true : false;
	}
	
	/**
	 * Returns the big-endian UTF-16 code units of source with no byte-order mark; "ab" becomes 4
	 * bytes. A null source throws NullPointerException.
	 */
	private static byte[] encodeUtf16(String source) {

		ByteBuffer bbuf = ByteBuffer.allocate(source.length() * 2);
		for (int frc = 0; frc < source.length(); frc++) {
			short utf16 = (short) source.charAt(frc);
			bbuf.putShort(utf16);
		}
		byte[] data = new byte[bbuf.limit()];
		bbuf.flip();
		bbuf.get(data);
		return data;
	}
	
	/**
	 * For requests that reach the sender, repeats the 256-byte MIME check, then sends sreq.bytes
	 * as binary fragments using the name-bearing header with no file name. totalLength and
	 * progress count bytes.
	 */
	public final boolean sendBytesFragments(SendRequest sreq){
		
		//////////////////////////////////////////////////////
		// build fragments
		if (sreq.mimeType != null) {
			if( sreq.mimeType.getBytes().length > 256 ) {
				Logger.error("WebRTCDataChannel", "datachannel send. mimeType invalid param...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}
		}
		byte[] data = sreq.bytes;
		sreq.totalLength = data.length;
		BlockHeader[] frags = buildFragments(sreq.requestId, sreq.userId, data, true, sreq.mimeType);

		
		//////////////////////////////////////////////////////
		// send data
		int redzone   = 0;
		int fragcount = frags.length;
		
		bytesSent = 0;
		int frc = 0;
		for (frc = 0; frc < fragcount && closed != true && !Thread.currentThread().isInterrupted(); frc++) {
			// open datachannel check
			if ( dataChannel == null || observer.getState() != DataChannel.State.OPEN ) {
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}

			BlockHeader frag = frags[frc];

			// header-size
			int header = headerSize(frag.getBlockIndex(), frag.getDataType());

			// write to bytebuffer
			bytesSent += frag.getBlockDataSize();
			ByteBuffer byteBuffer = ByteBuffer.allocate(frag.getBlockDataSize() + header);
			writeHeader(byteBuffer, frag);
			
			// write data(copy content -> fragment-size:data)
			byteBuffer.put(data, redzone, frag.getBlockDataSize() );
			redzone += frag.getBlockDataSize();

			// build message-buffer
			byteBuffer.position(0);
			// The true flag sends the frame as binary, as the byte, file and stream paths all do.
			DataChannel.Buffer buf = new DataChannel.Buffer(byteBuffer,true);
			
			// wait until the channel buffer is drained
			while (dataChannel.bufferedAmount() > 0) {
				sleep(bufferWaitMs);
			}
		
			// send data-fragments
			boolean sendOk = dataChannel.send(buf);
			if (sendOk == false) {
				// send fail!!
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}
			
			sreq.bytesSent = bytesSent;
			this.postProgress(sreq.requestId, sreq.totalLength, sreq.bytesSent, frc, fragcount, sreq.observer);
		}

		return frc == fragcount ? true : false;
	}
	
	/**
	 * Sends the file one fragment at a time instead of loading it whole: each payload is read from
	 * a FileInputStream into a buffer of that fragment's size. Once opened, the stream is closed
	 * on every return path. Progress adds the bytes actually read.
	 */
	private boolean sendFileFragments(SendRequest sreq){
		// inputStream open
		InputStream is = null;
		try {
			is = new FileInputStream(sreq.file);
		} catch (FileNotFoundException e) {
			// stream open fail
			Logger.error("WebRTCDataChannel", "datachannel send. file not found...");
			this.postErrorDelayed(sreq.requestId, 3020, "file not found", sreq.observer);
			return false;
		}

		//////////////////////////////////////////////////
		// build fragments
		long   totalSize = (int) sreq.file.length();
		BlockHeader[] frags = buildFragments(sreq.requestId, sreq.userId, totalSize, true, sreq.file.getName(), sreq.mimeType);
		

		//////////////////////////////////////////////////
		// send data
		int fragcount = frags.length;
		
		bytesSent = 0;
		sreq.totalLength = totalSize;
		int frc = 0;
		for(frc=0; frc<fragcount && closed != true && !Thread.currentThread().isInterrupted(); frc++) {
			// open datachannel check
			if( dataChannel == null || 
					observer.getState() != DataChannel.State.OPEN ) {
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);

				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
			
			BlockHeader frag = frags[frc];
			
			// header-size
			int header = headerSize(frag.getBlockIndex(), frag.getDataType());

			// write to bytebuffer
			ByteBuffer byteBuffer = ByteBuffer.allocate(frag.getBlockDataSize() + header);
			writeHeader(byteBuffer, frag);

			// read(copy content -> frag:content) with read-stream
			int readBytes     = 0;
			byte[] fragBytes  = new byte[frag.getBlockDataSize()];
			
			try {
				// One read call may return fewer bytes than requested, and only the bytes returned
				// are copied after the header.
				readBytes = is.read(fragBytes, 0, frag.getBlockDataSize());
			} 
			catch (IOException e) {
				// read file ioexception
				Logger.warn("WebRTCDataChannel", "file read-tream %s", new Object[]{e.getLocalizedMessage()} );
				this.postErrorDelayed(sreq.requestId, 0/*IO-Exception*/, e.getLocalizedMessage(), sreq.observer);
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return false;
			}
			
			// build message-buffer
			byteBuffer.put(fragBytes, 0, readBytes );
			byteBuffer.position(0);
			DataChannel.Buffer buf = new DataChannel.Buffer(byteBuffer,true);
			
			// wait until the channel buffer is drained
			while (dataChannel.bufferedAmount() > 0) {
				sleep(bufferWaitMs);
			}
		
			// send data-fragments
			boolean sendOk = dataChannel.send(buf);
			if( sendOk == false ) {
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				// Setting frc to -1 and breaking skips the loop increment. The final comparison
				// with fragcount then returns false, after the stream is closed below.
				frc = -1;
				break;
			}
			
			bytesSent += readBytes;
			sreq.bytesSent = bytesSent;
			this.postProgress(sreq.requestId, sreq.totalLength, sreq.bytesSent, frc, fragcount, sreq.observer);
		}
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return frc == fragcount ? true : false;
	}
	
	/**
	 * Buffers the whole stream in memory to learn its size, then sends from the in-memory copy
	 * with the name-bearing header. Each fragment is filled by repeated reads until it reaches its
	 * payload size or the stream ends.
	 */
	private boolean sendStreamFragments(SendRequest sreq){
		// check Input-stream
		if( sreq.stream == null ) {
			Logger.error("WebRTCDataChannel", "InputStream is null...");
			this.postErrorDelayed(sreq.requestId, 3020, "InputStream is null", sreq.observer);
			return false;
		}
		
		int streamSize;
		try {
			// The whole stream is read first, as its length is the declared total size of the
			// transfer; available() gives only the bytes readable without blocking.
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			// read returns -1 only at end of stream, which ends the loop; each pass appends the n
			// bytes just read.
			for (int n; (n = sreq.stream.read(chunk)) != -1; ) {
				content.write(chunk, 0, n);
			}
			// The original stream has been fully consumed, so it is replaced by a stream over the
			// buffered bytes, which the fragment reads below use.
			sreq.stream = new ByteArrayInputStream(content.toByteArray());
			streamSize = content.size();
		} catch (IOException e1) {
			this.postErrorDelayed(sreq.requestId, 3020, "filestream is not available", sreq.observer);
			return false;
		}

		//////////////////////////////////////////////////
		// build fragments
		sreq.totalLength = streamSize;
		BlockHeader[] frags = buildFragments(sreq.requestId, sreq.userId, sreq.totalLength, true, sreq.fileName, sreq.mimeType);
		
		
		//////////////////////////////////////////////////
		// send data
		int fragcount = frags.length;
		int frc = 0;
	
		bytesSent = 0;
		for(frc=0; frc<fragcount && closed != true && !Thread.currentThread().isInterrupted(); frc++) {
			// open datachannel check
			if( dataChannel == null || 
					observer.getState() != DataChannel.State.OPEN ) {
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				return false;
			}
			
			BlockHeader frag = frags[frc];
			
			// header-size
			int header = headerSize(frag.getBlockIndex(), frag.getDataType());

			// write to bytebuffer
			ByteBuffer byteBuffer = ByteBuffer.allocate(frag.getBlockDataSize() + header);
			writeHeader(byteBuffer, frag);

			// read(copy content -> frag:content) with read-stream
			int readBytes     = 0;
			byte[] fragBytes  = new byte[frag.getBlockDataSize()];
			
			try {
				// Loops because one read may return fewer bytes than asked. It stops when the
				// fragment is full or when read returns 0 or -1.
				int n = 0;
				while( readBytes < frag.getBlockDataSize() &&
						(n = sreq.stream.read(fragBytes, readBytes, frag.getBlockDataSize() - readBytes)) > 0 ) {
					readBytes += n;
				}
			} 
			catch (IOException e) {
				// read filestream ioexception
				Logger.warn("WebRTCDataChannel", "file read-tream %s", new Object[]{e.getLocalizedMessage()} );
				this.postErrorDelayed(sreq.requestId, 3020, e.getLocalizedMessage(), sreq.observer);
				return false;
			}
			
			// build message-buffer
			byteBuffer.put(fragBytes, 0, readBytes );
			byteBuffer.position(0);
			DataChannel.Buffer buf = new DataChannel.Buffer(byteBuffer,true);
			
			// wait until the channel buffer is drained
			while( dataChannel.bufferedAmount() > 0 ) {
				sleep(bufferWaitMs); 
			}
			
			// send data-fragments
			if( dataChannel == null || dataChannel.send(buf) == false ) {
				Logger.error("WebRTCDataChannel", "datachannel send. fail...");
				this.postErrorDelayed(sreq.requestId, 3010, "send fail", sreq.observer);
				frc = -1;
				break;
			}	
			
			bytesSent += readBytes;
			sreq.bytesSent = bytesSent;
			this.postProgress(sreq.requestId, sreq.totalLength, sreq.bytesSent, frc, fragcount, sreq.observer);
		}
	
		return frc == fragcount ? true : false;
    }
	
	/**
	 * Creates and starts the sender thread unless one is recorded and closed is false. Being
	 * synchronized, concurrent callers cannot both create a thread.
	 */
	private synchronized void startSendThread() {
		if( sendThread != null && closed == false )
			return ;
		
		// start thread-send
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean doneOK = true;
				
				// The sender handles one request at a time and exits when the queue is empty, when
				// closed is set, or when it is interrupted. A later send, or an OPEN state change
				// with requests queued, starts a new sender.
				while( closed == false && !Thread.currentThread().isInterrupted() ) {
					// open datachannel check
					if ( dataChannel == null ||
							 observer.getState() != DataChannel.State.OPEN ) {
						continue;
					}

					// get send-request
					SendRequest sreq = null;
					synchronized( queue ) {
						sreq = (SendRequest) queue.poll();
					}
					if( sreq == null )
						// send-request empty->thread-off
						break;

					// UI thread-posting
					Message msg = handler.obtainMessage(SendHandler.MSG_SEND_START);
					MessageData data = new MessageData();
					data.userId = userId;
					data.label  = label;
					data.requestId = sreq.requestId;
					data.observer  = sreq.observer;
					msg.obj = data;
					handler.sendMessage(msg);
					
					// Kind values are 1 for text, 2 for a byte array, 3 for a file and 4 for an
					// input stream, as set by the send methods. Any other kind gives false with no
					// callback.
					if( sreq.kind == 1 ) {
						doneOK = sendTextFragments(sreq);
					}
					else if( sreq.kind == 2 ) {
						doneOK = sendBytesFragments(sreq);
					}
					else if( sreq.kind == 3 ) {
						doneOK = sendFileFragments(sreq);
					}
					else if( sreq.kind == 4 ) {
						doneOK = sendStreamFragments(sreq);
					}
					else {
						doneOK = false;
					}					
					
					// UI thread-posting
					if( doneOK == true ) {
						msg = handler.obtainMessage(SendHandler.MSG_SEND_COMPLETE);
						data = new MessageData();
						data.userId = userId;
						data.label  = label;
						data.requestId = sreq.requestId;
						data.totalBytes = sreq.totalLength;
						data.bytesSent  = sreq.bytesSent;
						data.observer  = sreq.observer;
						msg.obj = data;
						handler.sendMessage(msg);
					}
					
					// Waits 400 ms between requests, so consecutive requests start on the channel
					// at least that far apart.
					sleep(400);
				}

				// On exit the sender sets closed and clears sendThread, so the next send or OPEN
				// event starts a new thread.
				synchronized( sendThread ) {
					closed     = true;
					sendThread = null;
				}
			}
		});

		// set open before the thread runs, so a second call meanwhile reuses it
		closed = false;
		// closed is set false before start, so the new thread's loop condition already holds when
		// it first runs.
		sendThread.start();
	}
	
    /**
     * Delivers sender events to the listener on the looper of the thread that built this channel,
     * since the Handler uses the no-argument constructor. The listener is held weakly. Exceptions
     * thrown by listener callbacks are caught and dropped, so one failing callback does not stop
     * later messages.
     */
    static final class SendHandler extends Handler {
    	
    	public final void setListener(DataChannelListener listener) {
    		listenerRef = new WeakReference<DataChannelListener>(listener);
    	}

    	@Override
    	public final void handleMessage(Message msg) {
    		
    		// If the listener has been garbage-collected since setListener, this yields null and
    		// the event is dropped.
    		DataChannelListener local = listenerRef.get();
    		MessageData data = (MessageData) msg.obj;
    		
    		if( msg.what == MSG_SEND_ERROR ) {
    			// calls back channel state listener.
        		if( local != null ) {
        			try {
    					local.onSendError(data.userId,
								data.label, 
						    	data.requestId,
						    	data.errorCode, 
						    	data.errorMessage,
						    	data.observer);
    				} catch (Exception e) {
    				}
        		}
    		}
    		else if( msg.what == MSG_SEND_START ) {
    			// calls back channel state listener.
        		if( local != null ) {
        			try {
    					local.onSendStart(data.userId, data.label,
    							          data.requestId);
    				} catch (Exception e) {
    				}
        		}
    		}
    		else if( msg.what == MSG_SEND_PROGRESS ) {
    			// calls back channel state listener.
        		if( local != null ) {
        			try {
        				local.onSendProgress(data.userId, data.label,
				    					     data.requestId,
				    					     data.totalBytes, data.bytesSent,
				    					     data.fragmentIndex, data.fragmentCount,
				    					     data.observer);
    				} catch (Exception e) {
    				}
        		}
    		}
    		else if( msg.what == MSG_SEND_COMPLETE ) {
    			// calls back channel state listener.
        		if( local != null ) {
        			try {
    					local.onSendComplete(data.userId, data.label,
    							             data.requestId,
    							             data.bytesSent, 
    							             data.observer);
    				} catch (Exception e) {
    				}
        		}
    		}
    	}

        ///////////////////////////////////////////////////////
        // internal class/variable
        private WeakReference<DataChannelListener> listenerRef = null;
        /**
         * Message codes are 1 for error, 2 for start, 3 for progress and 4 for complete;
         * handleMessage ignores any other value.
         */
        protected static final int  MSG_SEND_START     = 2;
        protected static final int  MSG_SEND_COMPLETE  = 4;
        protected static final int  MSG_SEND_PROGRESS  = 3;
        protected static final int  MSG_SEND_ERROR     = 1;
    }	
    
    /////////////////////////////////////////////////////
	// implements DataChannelEvents
	/////////////////////////////////////////////////////

	@Override
	public final void onChannelEvent(String label, long requestId) {
		// The receive callbacks below run on whatever thread the observer invokes them on, not
		// through SendHandler. They add this channel's user id and are dropped when no listener is
		// set.
		if( listener != null ) {
			listener.onChannelEvent(this.userId, label, requestId);
		}
	}	
	
	@Override
	public final void onTextReceived(String label, long requestId,
			                         int fragmentIndex, int fragmentCount, String text) {
		if( listener != null ) {
			listener.onTextReceived(this.userId, label, requestId, 
				                    fragmentIndex, fragmentCount, text);
		}
	}

	@Override
	public final void onBinaryReceived(String label, long requestId, 
			                           int fragmentIndex, int fragmentCount, 
			                           byte[] bytes) {
		if( listener != null ) {
			listener.onBinaryReceived(this.userId, label, requestId, 
					                  fragmentIndex, fragmentCount, bytes);
		}		                           			
	}	
	
	@Override
	public final void onErrorReceived(String label,
			                          long requestId, int errorCode, String errMsg) {
		if( listener != null ) {
			listener.onErrorReceived(this.userId, label, requestId, errorCode, errMsg);
		}		
	}
	
	@Override
	public final void onStateChanged(String label, 
			          DataChannel.State state) {
		if( listener != null ) {
			// Any state other than OPEN, CLOSING or CLOSED maps to ChannelState.CONNECTING; NONE
			// is never produced here.
			ChannelState cstate = ChannelState.CONNECTING;
			if( state == DataChannel.State.OPEN ) {
				cstate = ChannelState.OPEN;
			}
			else if( state == DataChannel.State.CLOSING ) {
				cstate = ChannelState.CLOSING;
			}
			else if( state == DataChannel.State.CLOSED ) {
				cstate = ChannelState.CLOSED;
			}
			listener.onStateChanged(this.userId, label, cstate);
			
			// state가 OPEN이고 큐에 무언가 있을때만 시작하게끔
			synchronized (queue) {
				// If requests are still queued when the channel reports OPEN, a sender is started
				// for them. This check runs only when a listener is set.
				if(state == DataChannel.State.OPEN && queue.size() > 0) {
					startSendThread();
				}
			}
		}		
	}

	@Override
	public final void onMessageReceived(String label, long requestId,
			                            DataMessage message) {
		if( listener != null ) {
			listener.onMessageReceived(this.userId, label, requestId, message);
		}
	}
	
	/**
	 * Describes one queued send, and kind decides which fields are used. Kind 1 uses text, kind 2
	 * uses bytes and mimeType, kind 3 uses file and mimeType, and kind 4 uses stream, fileName and
	 * mimeType. The sender thread fills totalLength and bytesSent for the completion event.
	 */
	private final class SendRequest {
		public String userId   = null;
		public int    kind     = 1;
		public long   requestId = 0;
		public long   totalLength    = 0;
		public long   bytesSent      = 0;
		public String text        = null;
		public byte[] bytes       = null;
		public File   file        = null;
		public InputStream stream = null;
		public String fileName = null;
		public String mimeType    = null;
		public PlayRTCSendDataObserver observer = null;
	}
}
