/*
 * Runs one file transfer, outgoing or incoming, against the service's instant-messaging adapter,
 * and reports each state change through an intent helper. An outgoing transfer is set up by
 * initForCaller, which fills a FileInfo with size and SHA-1 hash from a path or a byte array, and
 * is then started by fileTransferReq; after that the adapter calls back for each chunk, and
 * nextChunkRead serves it from the file channel or the in-memory buffer. An incoming transfer
 * starts at fileTransferIncomingInd, which picks a target file in the public incoming folder, and
 * each received chunk goes through nextChunkWrite. On completion the saved content is checked
 * against the announced hash, and multipart/mixed content is split into one file per MIME part.
 * The streams, the channel, the buffer and the bytesTransferred counter are shared across these
 * callbacks, and most ending callbacks hand the object back through service.endActiveFileTransfer.
 */
package com.norlerel.android.rcs.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.norlerel.androidui.utils.NorlerelUtils.FileType;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.dom.field.ContentDispositionField;
import org.apache.james.mime4j.dom.field.ContentTypeField;
import org.apache.james.mime4j.dom.field.ParsedField;
import org.apache.james.mime4j.field.DefaultFieldParser;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

/**
 * Implements the adapter's observer callbacks; handleAcceptOrReject, onChunkProgress and the
 * protected notify methods are the hooks a subclass can override.
 */
public class FileTransfer implements InstantMessagingFileTransferObserver {

	protected static final String LOG_TAG = "InstantMessagingService-FileTransfer";
	
	/**
	 * Supplies the adapter (imAdapter), broadcasting, conversation lookup and
	 * endActiveFileTransfer.
	 */
	InstantMessagingService service = null;
	
	/**
	 * Selects the completion callback that runs the media scan and hash check:
	 * fileTransferCompletedInd does it when true, fileTransferIncomingCompletedInd when false.
	 */
	protected boolean receivingRequest = false;
	protected boolean incoming = false;
	protected boolean finished = false;
	protected boolean requestReport = false;
	
	/**
	 * Content lives either in file (path given or incoming) or in buffer (byte array given); the
	 * chunk methods check file first.
	 */
	protected File file = null;
	protected FileInputStream inputStream = null;
	protected FileOutputStream outputStream = null;
	/**
	 * Belongs to whichever stream is currently open; both close paths reset it to null.
	 */
	protected FileChannel channel = null;
	/**
	 * Length of the multipart header written ahead of the payload; adapter offsets are shifted by
	 * it, and it stays 0 for other content.
	 */
	protected long channelOffset = 0;
	/**
	 * Filled only by unpackMultipart and passed along with the completion intent.
	 */
	protected ArrayList<FileInfo> parts = null;
	
	protected ByteBuffer buffer = null;
	protected long sessionId = -1;
	protected int messageId = -1;
	protected String transferIdString = null;
	protected int transferId = -1;
	protected int contextId = 0;
	protected FileInfo info = null;
	protected String[] recipientUris = null;
	protected MessageRecipients recipientList = null;
	protected String remoteUri;
	protected String conversation = null;
	protected String threadName = null;
	protected String recipientNumbers = null;
	protected String sessionUri = null;
	protected String senderName;
	/**
	 * Running byte count over all chunks, compared with info.nFileSize to detect completion and to
	 * force a last progress report.
	 */
	protected long bytesTransferred = 0;
	protected String fileSizeText = null;
	protected String fileTypeText = null;
	/**
	 * Progress intents are throttled to about one per second using this timestamp.
	 */
	protected long lastProgressTime = 0;
	protected NotificationCompat.Builder notificationBuilder = null;
	protected boolean notified = false;

    /**
     * Resolves the public external directory whose name comes from a string resource, creating it
     * and any missing parents first.
     */
    public static File getFolderForIncomingFiles() {
        FgVoIP fgVoIP = FgVoIP.getInstance();
        File dir = Environment.getExternalStoragePublicDirectory(fgVoIP.getString(R.string.Folder_Name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

	public static FileType getFileType(FileTransfer transfer)
	{
		// The adapter's type code wins; only when it maps to Other is the type guessed from the
		// file name.
		FileType type = InstantMessagingAdapter.getFileTypeFromCode(transfer.info.eFileType);
		if (type == FileType.Other) {
			type = MingleUtils.Files.getFileType(transfer.info.strFileName);
		}
		return type;
	}
	
	public static String getFileTypeForDisplay(FileType fileType) {
		// Other shows as the generic label "File"; any other type shows its enum name.
		if (fileType == FileType.Other) {
			return "File";
		} else {
			return fileType.toString();
		}
	}
	
	/**
	 * Hashes the file from offset to its end in 8 KB reads and returns the digest as
	 * colon-separated hex; on an unknown algorithm or an I/O error it prints the stack trace and
	 * returns null.
	 */
	public static String getFileContentHash(File file, String algorithm, long offset) {
		String hash = null;
		FileInputStream fis = null;
		try {
			MessageDigest mdigest = MessageDigest.getInstance(algorithm);
			fis = new FileInputStream(file);
			FileChannel channel = fis.getChannel();
			channel.position(offset);
			ByteBuffer buffer = ByteBuffer.allocate(8192);
			// flip exposes just the bytes read to update, and clear readies the buffer for the
			// next read; without flip the digest would take the unfilled tail.
			while (channel.read(buffer) != -1) {
				buffer.flip();
				mdigest.update(buffer);
				buffer.clear();
			}
			hash = NorlerelUtils.toHexString(mdigest.digest(), ':');
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		return hash;
	}

	/**
	 * clear sets position 0 and limit to capacity, so the whole backing array is hashed whatever
	 * its prior position; digesting leaves the position at the limit, which nextChunkRead undoes
	 * by clearing again.
	 */
	public static String getFileContentHash(ByteBuffer buffer, String algorithm) {
		String hash = null;
		try {
			buffer.clear();
			MessageDigest mdigest = MessageDigest.getInstance(algorithm);
			mdigest.update(buffer);
			hash = NorlerelUtils.toHexString(mdigest.digest(), ':');
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

    public FileTransfer(InstantMessagingService service) {
        this.service = service;
    }
    
    /**
     * Strips every directory part for both separators, so names from the remote side resolve
     * directly inside the target folder. Example: "dir\\sub/x.png" becomes "sub/x.png" after the
     * backslash pass and "x.png" after the slash pass; null or empty input comes back unchanged.
     */
    private String getFileNameWithoutPath(String fileNameWithPath) {
    	if (TextUtils.isEmpty(fileNameWithPath)) {
    		return fileNameWithPath;
    	}
    	
        int startOfName = fileNameWithPath.lastIndexOf('\\');
        if (startOfName > -1) { 
        	fileNameWithPath = fileNameWithPath.substring(startOfName + 1);
        }

        startOfName = fileNameWithPath.lastIndexOf('/');
        if (startOfName > -1) { 
        	fileNameWithPath = fileNameWithPath.substring(startOfName + 1);
        }
        
        return fileNameWithPath;
    }

	protected void openInputStream() throws IOException {
		// Opens lazily and only once, so consecutive chunk reads share one channel; does nothing
		// while file is null.
		if (file != null) {
			if (inputStream == null) {
				Log.d(LOG_TAG, "openInputStream()");
				inputStream = new FileInputStream(file);
				channel = inputStream.getChannel();
			}
		}
	}
	
	/**
	 * Opening a FileOutputStream creates or truncates the file; for multipart/mixed the header
	 * goes in first so the saved file is a complete MIME entity that unpackMultipart can parse.
	 */
	protected void openOutputStream() throws IOException {
		if (file != null) {
			if (outputStream == null) {
				Log.d(LOG_TAG, "openOutputStream()");
				outputStream = new FileOutputStream(file);
				channel = outputStream.getChannel();
				if (info.eFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_MULTIPART_MIXED) {
					writeMultipartHeader();
				}
			}
		}
	}
	
	private void writeMultipartHeader() throws IOException {
		// Example: a content type of "multipart/mixed; boundary=b" and size 1200 give
		// "Content-Type: multipart/mixed; boundary=b\r\nContent-Length: 1200\r\n\r\n"; the empty
		// line ends the headers, and Content-Length is left out when the size is 0 or less.
		StringBuffer mpHeader = new StringBuffer();
		mpHeader.append("Content-Type: ").append(info.strContentType).append("\r\n");
		if (info.nFileSize > 0) {
			mpHeader.append("Content-Length: ").append(info.nFileSize).append("\r\n");
		}
		mpHeader.append("\r\n");
		Log.d(LOG_TAG, "writeMultipartHeader(): " + mpHeader);
		ByteBuffer mpHeaderBuf = ByteBuffer.wrap(mpHeader.toString().getBytes());
		channel.write(mpHeaderBuf);
		// The channel position after the header becomes channelOffset, so chunk offset 0 lands
		// right after it.
		channelOffset = channel.position();
	}
	
	protected void closeFileStreams(boolean deleteOnError) throws IOException {
		// The finally blocks drop the references even when close throws, so a later open starts
		// fresh.
		if (inputStream != null) {
			try {
				Log.d(LOG_TAG, "closeFileStreams - inputStream");
				inputStream.close();
			} finally {
				inputStream = null;
				channel = null;
			}
		}
		if (outputStream != null) {
			try {
				Log.d(LOG_TAG, "closeFileStreams - outputStream");
				outputStream.close();
			} finally {
				outputStream = null;
				channel = null;
			}
			
			// Deletion applies only when an output stream was open, removing a partly received
			// file.
			if (deleteOnError) {
				Log.d(LOG_TAG, "closeFileStreams - deleting file");
				file.delete();
			}
		}
	}

	/**
	 * Fills pChunkData from offset nOffet; the chunk length is whatever room pChunkData has after
	 * clear. The streams are closed once end of file is seen or a read fails, and the exception is
	 * rethrown.
	 */
	public void nextChunkRead(int nOffet, int nChunkSize, ByteBuffer pChunkData) throws IOException {
		if (file != null)
		{
			boolean isComplete = false;
			boolean error = false;
			try {
				openInputStream();
				channel.position(nOffet);
				
				pChunkData.clear();
				int bytesRead = -1;
				// A channel read may return fewer bytes than requested, so reading repeats until
				// the buffer is full or end of file.
				do
				{
					bytesRead = channel.read(pChunkData);
					if (bytesRead > 0) {
						bytesTransferred += bytesRead;
					}
				} while (bytesRead != -1 && pChunkData.hasRemaining());
				
				Log.d(LOG_TAG, "nextChunkRead - got " + bytesRead + " bytes");
				// Completion is known only from a read that returned -1; a chunk that ends exactly
				// at end of file with a full buffer is marked complete on the next call.
				isComplete = bytesRead == -1;

			} catch (IOException e) {
				error = true;
				throw e;
			} finally {
				if (error || isComplete) {
					closeFileStreams(false);
				}
			}
		}
		else if (buffer != null)
		{
			// Buffer path: copies from nOffet, with the limit clipped to the room in pChunkData.
			// Example: a 10000-byte buffer and an 8192-byte chunk at offset 8192 copies the last
			// 1808 bytes; at offset 0 the limit is cut to 8192.
			pChunkData.clear();
			buffer.clear();
			buffer.position(nOffet);
			if (buffer.remaining() > pChunkData.remaining()) {
				buffer.limit(buffer.position() + pChunkData.remaining());
			}
			// Counted before put, because put drains the source buffer's remaining bytes.
			bytesTransferred += buffer.remaining();
			pChunkData.put(buffer);
		}
	}
	
	/**
	 * Writes the received chunk at channelOffset + nOffset and loops until pChunkData is drained,
	 * since one channel write may be partial. On failure the streams are closed and the partial
	 * file is deleted before the exception is rethrown.
	 */
	public void nextChunkWrite(int nOffset, final int nChunkSize, final ByteBuffer pChunkData) throws IOException {
		if (file != null)
		{
			boolean error = false;
			boolean isComplete = false;
			try {
				openOutputStream();
				channel.position(channelOffset + nOffset);
				int bytesWritten = -1;
				do {
					bytesWritten = channel.write(pChunkData);
					if (bytesWritten > 0) {
						bytesTransferred += bytesWritten;
					}
				} while (pChunkData.hasRemaining());
				Log.d(LOG_TAG, "nextChunkWrite - written " + bytesWritten + " bytes");
				
				// bytesTransferred counts payload only, because the header is written straight to
				// the channel, so this compares like with like.
				isComplete = bytesTransferred >= info.nFileSize;
				
			} catch (IOException e) {
				Log.d(LOG_TAG, "nextChunkWrite: exception: " + e);
				error = true;
				throw e;
				
			} finally {
				if (error || isComplete) { 
					closeFileStreams(error);
				}
			}
		}
		else if (buffer != null)
		{
			// Buffer path: the chunk must fit between nOffset and the buffer's capacity, or put
			// throws.
			buffer.clear();
			buffer.position(nOffset);
			bytesTransferred += pChunkData.remaining();
			buffer.put(pChunkData);
		}
	}

	protected String computeFileHash() {
		String fileHash = null;
		// Only SHA-1 is handled; any other algorithm code returns null.
		if (info.eFileHashAlgorithm == InstantMessagingAdapter.FGIMC_FILE_HASH_ALGORITHM_SHA_1) {
			if (file != null) {
				// channelOffset skips the locally written multipart header; it is 0 otherwise.
				fileHash = getFileContentHash(file, "SHA-1", channelOffset);
			} else if (buffer != null) {
				fileHash = getFileContentHash(buffer, "SHA-1");
			}
		}
		return fileHash;
	}
	
	protected boolean isHashError() {
		// The comparison ignores case, and a null computed hash counts as a mismatch; callers must
		// make sure info.strFileHash is non-null first.
		boolean hashError = false;
		String receivedFileHash = computeFileHash();
		if (!info.strFileHash.equalsIgnoreCase(receivedFileHash)) {
			hashError = true;
			Log.e(LOG_TAG, "isHashError: file corrupted during transfer: specified hash: " + info.strFileHash + ", received hash: " + receivedFileHash);
		} else {
			Log.d(LOG_TAG, "isHashError: file transfered OK: specified hash == received hash: " + info.strFileHash);
		}
		return hashError;
	}

    // ========================================================================================================================
    // General file transfer methods
    // ========================================================================================================================
	
    /**
     * @param path route to file
     * @param data alternative to path - file content
     */
    public void initForCaller(long sessionId2, int contextId2, int transferId2, boolean receivingRequest, String conversation, ArrayList<String> recipientUriList,
			ArrayList<String> recipientNumbers, boolean requestReport, int contentTypeCode, String path, byte[] data) {
		// Only a setup with receivingRequest set (a location pull request) may omit content.
		if (!receivingRequest && path == null && data == null) {
			throw new IllegalArgumentException("no content");
		}
		// At least one recipient URI is required; the list is kept both as parsed recipients and
		// as the raw array sent to the adapter.
		if (recipientUriList == null || recipientUriList.size() == 0) {
			throw new IllegalArgumentException("no recipients");
		}
		
    	this.recipientList = MessageRecipients.getRecipientsFromUris(recipientUriList);
    	
    	sessionId = sessionId2;
    	contextId = contextId2;
    	transferId = transferId2;
    	// The caller's transfer id serves as the message id too, and transferIdString is its
    	// decimal form passed to the adapter.
    	messageId = transferId2;
    	transferIdString = Long.toString(transferId2);
    	
		this.incoming = false;
		this.receivingRequest = receivingRequest;
		
		this.conversation = conversation;
		this.threadName = null;
		
		this.recipientNumbers = NorlerelUtils.getRecipientsNumbersAsString(recipientNumbers);
		
		this.requestReport = requestReport;
		
		recipientUris = recipientUriList.toArray(new String[recipientUriList.size()]);

		// contentTypeCode is stored as the type code; a negative value means the type is derived
		// from the file name, which happens only in the path branch.
		this.info = new FileInfo();
    	info.eFileType = contentTypeCode;
    	fileTypeText = getFileTypeForDisplay(FileType.Other);

    	// Outgoing transfers always use SHA-1, so computeFileHash can produce a hash for the
    	// request.
    	info.eFileHashAlgorithm = InstantMessagingAdapter.FGIMC_FILE_HASH_ALGORITHM_SHA_1;
    	
    	if (path != null) {
    		this.file = new File(path);
    		// Directories, missing paths and zero-length files are rejected before any size or
    		// hash is recorded.
    		if (!file.isFile()) {
    			throw new IllegalArgumentException("not a file: " + path);
    		}
    		if (file.length() <= 0) {
    			throw new IllegalArgumentException("emtpy file: " + path);
    		}
	    	info.strFileName = file.getName();
	    	info.nFileSize = file.length();
			fileSizeText = NorlerelUtils.getFileSizeForDisplay(info.nFileSize);

			if (info.eFileType < 0) {
	    		FileType fileType = MingleUtils.Files.getFileType(info.strFileName);
				info.eFileType = InstantMessagingAdapter.getFileTypeFromType(fileType);
				fileTypeText = getFileTypeForDisplay(fileType);
			}

	    	info.eFileDateAttribute = InstantMessagingAdapter.FGIMC_FILE_DATE_MODIFIED;
	    	// English day and month names keep the date text the same on every device locale.
	    	SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	    	info.strFileDate = sdf.format(new Date(file.lastModified()));
	    	
	    	// channelOffset is still 0 here, so the hash covers the whole file.
	    	info.strFileHash = computeFileHash();
    	}

    	if (data != null) {
    		// ByteBuffer.wrap shares the caller's array rather than copying it; size and display
    		// text come from its capacity.
    		buffer = ByteBuffer.wrap(data);
	    	info.nFileSize = buffer.capacity();
			fileSizeText = NorlerelUtils.getFileSizeForDisplay(info.nFileSize);
			info.strFileHash = computeFileHash();
    	}
	}

    public long getFileSize() {
    	// Requires info to be set, which happens in initForCaller or fileTransferIncomingInd.
    	return info.nFileSize;
    }

	public void fileTransferReq() {
    	// The transfer id is broadcast before the adapter is asked to start, so receivers can
    	// match the callbacks that follow.
    	notifyTransferId();
    	service.imAdapter.fileTransferReq(conversation, threadName, transferId, info, transferIdString, recipientUris, contextId, receivingRequest, requestReport);
    }

	@Override
    public void fileTransferCnf(int nStatusCode, int nConversationId,String strAssociatedLineNumber, int nTransferId) { // CALLBACK
    	// Status 0 means the request was confirmed; any other status reports an error and ends the
    	// transfer without deleting anything.
    	if (nStatusCode == 0) {
    		notifyConfirmed();
    		
    	} else {
    		notifyError();
    		service.endActiveFileTransfer(this, false);
    	}
    }

	@Override
    public void fileTransferNextChunkNeededInd(int nTransferId, int nOffset, int nChunkSize, int nTotalSize, ByteBuffer pChunkData) // CALLBACK
    {
    	try {
    		// nextChunkRead clears pChunkData first, so its position afterwards equals the number
    		// of bytes supplied, which is what the response reports.
    		nextChunkRead(nOffset, nChunkSize, pChunkData);
    		Log.d(LOG_TAG, "ftData.nextChunkNeeded: pChunkData.position="+pChunkData.position());
    		
    		Log.d(LOG_TAG, "File mTransferId=" + nTransferId + " <- transfered=" + bytesTransferred);
    		
    		onChunkProgress();
    		
    		long currTime = System.currentTimeMillis();
    		// The first chunk always reports because lastProgressTime starts at 0; the size check
    		// forces a final report once all bytes are sent, even inside the one-second window.
    		if (lastProgressTime < currTime - 1000 || info.nFileSize == bytesTransferred) {
    			notifyProgressed();
    			lastProgressTime = currTime;
    		}
    		service.imAdapter.fileTransferNextChunkNeededRes(nTransferId, nOffset, pChunkData.position());
    		
    	} catch (IOException e) {
    		// A read failure reports an error and asks the adapter to cancel; the transfer is not
    		// ended here.
    		Log.e(LOG_TAG, "fileTransferNextChunkNeededInd", e);
    		notifyError();
    		
    		//Must cancel
    		Log.d(LOG_TAG, "canceling request because of error");
    		service.imAdapter.fileTransferCancelReq(nTransferId);
    	}
    }

	@Override
    public void fileTransferCompletedInd(int nTransferId) {
		// Image, video and audio files are passed to the media scanner so they show up in
		// galleries and players.
		if (receivingRequest && file != null) {
			FileType fileType = MingleUtils.Files.getFileType(info.strFileName);
			if (fileType == FileType.Image || fileType == FileType.Video || fileType == FileType.Audio) {
		        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        Uri fileContentUri = Uri.fromFile(file);
		        mediaScanIntent.setData(fileContentUri);
		        service.sendBroadcast(mediaScanIntent);
			}	
		}
		
    	boolean isInvalidHashError = false;
		// The hash check runs only when the other side announced a hash.
		if (receivingRequest && info.strFileHash != null) {
			isInvalidHashError = isHashError();
    	}
		if (isInvalidHashError) {
			notifyError();
			service.endActiveFileTransfer(this, true);
		} else {
    		notifyCompleted(false, null);
    		service.endActiveFileTransfer(this, false);
    	}
    }

	@Override
    public void fileTransferErrorInd(int nTransferId, int nStatusCode, int nServerErrorCode) {
    	// Remote or stack errors end the transfer with the flag set, as cancellations do.
    	notifyError();
		service.endActiveFileTransfer(this, true);
    }

	public void fileTransferCancel() {
    	// Only sends the request; the outcome arrives in fileTransferCancelCnf.
    	service.imAdapter.fileTransferCancelReq(transferId);
    }

	@Override
    public void fileTransferCancelCnf(int nTransferId, int nStatusCode) {
    	// Cancellation confirmed by the stack ends the transfer with the flag set, as remote
    	// errors do.
    	notifyCancelConfirmed();
		service.endActiveFileTransfer(this, true);
    }

	@Override
    public void fileTransferAcceptedInd(int nTransferId, String strRemoteUri, FileInfo info) {
    	// Acceptance only notifies; chunk requests follow through fileTransferNextChunkNeededInd.
    	notifyAccepted();
    }

	@Override
    public void fileTransferRejectedInd(int nTransferId, String strRemoteUri) {
    	// A rejection ends the transfer without the flag, so it is not handled as an error.
    	notifyRejected();
		service.endActiveFileTransfer(this, false);
    }

    // ========================================================================================================================
    // Incoming file transfers
    // ========================================================================================================================

	@Override
    public void fileTransferIncomingInd(String conversation, String threadName, int nTransferId, FileInfo info, String strRemoteUri, String strDisplayName,
    		int contextId, boolean receivingRequest, String sessionUri, String[] recipientUriStringList) {
		
		// The incoming folder is resolved, and created if needed, before the target file is
		// chosen.
		File incomingFilesDir = getFolderForIncomingFiles();

		this.contextId = contextId;
		this.incoming = true;
		this.receivingRequest = receivingRequest;
		this.conversation = conversation;
		this.threadName = null;
		this.transferId = nTransferId;
		this.messageId = nTransferId;
		this.info = info;
		// The remote name is reduced to its last path part; with no name, file stays null until
		// fileTransferIncomingUpdatedInd supplies one.
		if (!TextUtils.isEmpty(this.info.strFileName)) {
			this.info.strFileName = getFileNameWithoutPath(this.info.strFileName);
			this.file = new File(incomingFilesDir, this.info.strFileName);
		}
		fileTypeText = getFileTypeForDisplay(InstantMessagingAdapter.getFileTypeFromCode(this.info.eFileType));
		fileSizeText = NorlerelUtils.getFileSizeForDisplay(this.info.nFileSize);
		
		this.remoteUri = strRemoteUri;
		// With a recipient list (group delivery) the sender name is empty and the sender's number
		// becomes the conversation only when none was given; without one, the conversation is
		// looked up from the sender's number.
		if (recipientUriStringList != null) {
			recipientList = MessageRecipients.getRecipientsFromUris(recipientUriStringList);
			senderName = "";
			recipientNumbers = MingleUtils.Number.extractNumberFromUri(strRemoteUri);
			if (TextUtils.isEmpty(this.conversation)) {
				this.conversation = recipientNumbers;
			}
		} else {
			this.senderName = strDisplayName;
			recipientNumbers = MingleUtils.Number.extractNumberFromUri(strRemoteUri);
			this.conversation = service.findMatchingConversation(recipientNumbers);
		}
		this.sessionUri = sessionUri;
		notifyIncoming();
    }
	
	@Override
    public void fileTransferIncomingUpdatedInd(int nTransferId, String senderUri, String contentTypeString, String fileName, int fileSize) {
		// A missing new name gets a generated "File_<millis>.<ext>" only when no name is stored
		// yet; otherwise the existing file is kept.
		if (TextUtils.isEmpty(fileName)) {
			if (TextUtils.isEmpty(info.strFileName)) {
				fileName = "File_" + System.currentTimeMillis() + "." + InstantMessagingAdapter.getFileExtensionFromContentTypeString(contentTypeString);
			} else {
				fileName = null;
			}
		}
		
		if (fileName != null) {
			info.strFileName = getFileNameWithoutPath(fileName);
			File incomingFilesDir = getFolderForIncomingFiles();
			file = new File(incomingFilesDir, info.strFileName);
			// From here strFileName holds the absolute path rather than the bare name set in
			// fileTransferIncomingInd.
			info.strFileName = file.getAbsolutePath();
		}
		info.strContentType = contentTypeString;
		info.nFileSize = fileSize;
		// The type code is rebuilt from the content type, which decides whether completion unpacks
		// multipart content.
		info.eFileType = InstantMessagingAdapter.getFileTypeCodeFromContentTypeString(contentTypeString);
		fileTypeText = getFileTypeForDisplay(InstantMessagingAdapter.getFileTypeFromCode(info.eFileType));
		fileSizeText = NorlerelUtils.getFileSizeForDisplay(info.nFileSize);
		notifyIncomingUpdated();
    }

	/**
	 * Hook called before the accept or reject response is sent; empty here.
	 */
	protected void handleAcceptOrReject(boolean accept) {
	}
    
	public void fileTransferAcceptOrRejectIncoming(boolean accept) {
		handleAcceptOrReject(accept);
		
    	service.imAdapter.fileTransferIncomingRes(transferId, accept);
    	// A rejection ends the transfer locally at once; an acceptance waits for chunks.
    	if (!accept) {
    		service.endActiveFileTransfer(this, false);
    	}
    }

	@Override
    public void fileTransferIncomingNextChunkReceivedInd(int nTransferId, int nOffset, int nDataSize, ByteBuffer pData) {
    	
		try {
			Log.d(LOG_TAG, "fileTransferIncomingNextChunkReceivedInd: nTransferId: " + nTransferId);
			nextChunkWrite(nOffset, nDataSize, pData);
			
			// Reports the cumulative byte count, cast to int, with status 0 on success.
			service.imAdapter.fileTransferIncomingNextChunkReceivedRes(nTransferId, (int)bytesTransferred, 0);
			
			Log.d(LOG_TAG, "File mTransferId=" + nTransferId + " <- transfered=" + bytesTransferred);
    		
    		onChunkProgress();
			
			long currTime = System.currentTimeMillis();
    		if (lastProgressTime < currTime - 1000 || info.nFileSize == bytesTransferred) {
    			notifyProgressed();
    			lastProgressTime = currTime;
    		}

    	} catch (IOException e) {
    		Log.e(LOG_TAG, "fileTransferIncomingNextChunkReceivedInd", e);
    		try {
				// Deletes the partial file; the failure response sends status 10 instead of 0.
				closeFileStreams(true);
			} catch (IOException e1) {
	    		Log.e(LOG_TAG, "fileTransferIncomingNextChunkReceivedInd closeFileStreams", e1);
			}
    		service.imAdapter.fileTransferIncomingNextChunkReceivedRes(nTransferId, (int) bytesTransferred, 10);
    		notifyError();
    	}
    }
	
	/**
	 * Hook called after each stored or served chunk, before the progress throttle.
	 */
	protected void onChunkProgress()
	{
		//do nothing in base class
	}

	@Override
    public void fileTransferIncomingCompletedInd(int nTransferId, boolean displayNotificationRequested, String senderMessageId) {
		if (!receivingRequest && file != null) {
			FileType fileType = MingleUtils.Files.getFileType(info.strFileName);
			if (fileType == FileType.Image || fileType == FileType.Video || fileType == FileType.Audio) {
		        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        Uri fileContentUri = Uri.fromFile(file);
		        mediaScanIntent.setData(fileContentUri);
		        service.sendBroadcast(mediaScanIntent);
			}	
		}

		boolean isInvalidHashError = false;
		// Checked before unpacking, because the hash covers the saved container and unpacking
		// deletes it.
		if (!receivingRequest && info.strFileHash != null) {
			isInvalidHashError = isHashError();
    	}
		if (isInvalidHashError) {
			notifyError();
			service.endActiveFileTransfer(this, true);
		} else {
	    	if (info.eFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_MULTIPART_MIXED) {
	    		try {
					// Any failure while unpacking reports an error and returns before the
					// completion intent.
					unpackMultipart();
				} catch (Exception e) {
					notifyError();
					service.endActiveFileTransfer(this, true);
					return;
				}
	    	}
    		notifyCompleted(displayNotificationRequested, senderMessageId);
    		service.endActiveFileTransfer(this, false);

    		// When the app is the default messaging app, the received file is also stored as an
    		// MMS part under the message id.
    		if(FgVoIP.getInstance().isDefaultMessagingApp())
    		{
    			service.nativeMessagesInterface.writeMmsPart(file, messageId);
    		}
    	}
    }

	//Processes multipart MIME data received via file transfer
	private class MultipartHandler extends AbstractContentHandler {
		/**
		 * Every decoded part is written into this folder.
		 */
		private File mFolder = null;
		public ArrayList<FileInfo> mParts = new ArrayList<FileInfo>();
		/**
		 * Header fields of the current part; startHeader resets them so one part's name never
		 * carries over to the next.
		 */
		private ContentTypeField mCtf = null;
		private ContentDispositionField mCdf = null;

		public MultipartHandler(File folder) {
			super();
			mFolder = folder;
		}
		@Override
		public void startHeader() {
			Log.d(LOG_TAG, "MultipartHandler: startHeader");
			mCtf = null;
			mCdf = null;
		}
		@Override
		public void field(Field field) throws MimeException {
			Log.d(LOG_TAG, "MultipartHandler: field: " + field);
			// need to delegate otherwise content type won't be parsed
			ParsedField pf = DefaultFieldParser.parse(field.getRaw(), null);
			// Only the content type and content disposition are kept; other header fields are
			// ignored.
			if (pf instanceof ContentTypeField) {
				mCtf = (ContentTypeField)pf;
			} else if (pf instanceof ContentDispositionField) {
				mCdf = (ContentDispositionField)pf;
			}
		}
		@Override
		public void body(BodyDescriptor bd, InputStream is) throws IOException {
			Log.d(LOG_TAG, "MultipartHandler: body: " + bd);
			// SMIL presentation parts are skipped and never saved.
			if (bd.getMimeType() != null && bd.getMimeType().startsWith("application/smil")) {
				return;
			}
			
			String fileName = getPartFileName();
			File file = new File(mFolder, fileName);

			InputStream in;
			// base64 and quoted-printable bodies are decoded while copying; any other encoding is
			// copied as is.
			if ("base64".equals(bd.getTransferEncoding())) {
				in = new Base64InputStream(is);
			} else if ("quoted-printable".equals(bd.getTransferEncoding())) {
				in = new QuotedPrintableInputStream(is);
			} else {
				in = is;
			}
			// A part whose name matches an existing file overwrites it.
			FileOutputStream out = new FileOutputStream(file);
			try {
				copyStream(in, out);
			} finally {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "MultipartHandler: body: ", e);
				}
				try {
					in.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "MultipartHandler: body: ", e);
				}
			}
			// Each saved part is recorded with its absolute path, MIME type, charset, type code
			// and size for the completion intent.
			FileInfo part = new FileInfo();
			part.strFileName = file.getAbsolutePath();
			part.strContentType = bd.getMimeType();
			part.strCharset = bd.getCharset();
			part.eFileType = InstantMessagingAdapter.getFileTypeCodeFromContentTypeString(part.strContentType);
			part.nFileSize = file.length();
			mParts .add(part);
		}
		private String getPartFileName() {
			// Name order: the disposition filename, then the content type's name parameter, then a
			// generated name. The part count keeps generated names apart within one millisecond;
			// the third saved part gets "File_<millis>_2.<ext>".
			String fileName = null;
			if (mCdf != null) {
				fileName = mCdf.getFilename();
			}
			if (fileName == null && mCtf != null) {
				fileName = mCtf.getParameter("name");
			}
			// names come from the remote side: keep them inside the folder
			fileName = getFileNameWithoutPath(fileName);
			if (fileName == null) {
				fileName = "File_" + System.currentTimeMillis() + "_" + mParts.size() + "." + InstantMessagingAdapter.getFileExtensionFromContentTypeString(mCtf.getMimeType());
			}
			return fileName;
		}
		
		public void copyStream(InputStream in, OutputStream out) throws IOException {
			// Copies in 1 KB blocks until end of stream; closing both streams is left to the
			// caller.
			byte[] buff = new byte[1024];
			for (;;) {
				int read = in.read(buff);
				if (read == -1) break;
				out.write(buff, 0, read);
			}
		}
	};
	
	private void unpackMultipart() throws IOException, MimeException {
		Log.d(LOG_TAG, "unpackMultipart");
		// The saved file starts with the locally written header, which gives the parser the
		// content type and boundary.
		MultipartHandler handler = new MultipartHandler(getFolderForIncomingFiles());

		MimeConfig mimeConfig = new MimeConfig();
		MimeStreamParser parser = new MimeStreamParser(mimeConfig);
		parser.setContentHandler(handler);
		
		InputStream in = new FileInputStream(file);
		try {
			parser.parse(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				Log.e(LOG_TAG, "unpackMultipart", e);
			}
		}

		// The handler's list becomes the part list sent with the completion intent.
		parts = handler.mParts;
		
		//Delete original file containing multipart
		file.delete();
		// file is cleared once the container is deleted, so later code sees no single received
		// file.
		file = null;
	}
	
	@Override
    public void fileTransferIncomingCanceledInd(int nTransferId, int nStatusCode) {
    	// A remote cancellation ends the transfer with the flag set.
    	notifyCanceled();
		service.endActiveFileTransfer(this, true);
    }

	// Notification
	
	protected void notifyTransferId() {
		// Each notify method forwards the current ids to its intent helper; subclasses may
		// override them.
		InstantMessagingIntents.fileTransferId(service, sessionId, transferId);
	}

	protected void notifyConfirmed() {
		InstantMessagingIntents.fileTransferConfirmed(service, transferId, contextId);
	}

	protected void notifyProgressed() {
		// The progress byte count is cast to int for the intent.
		InstantMessagingIntents.fileTransferProgressed(service, transferId, contextId, (int)bytesTransferred);
	}

	protected void notifyCompleted(boolean displayNotificationRequested, String senderMessageId) {
		// parts is non-null only after a multipart container was unpacked.
		InstantMessagingIntents.fileTransferCompleted(service, transferId, contextId, displayNotificationRequested, senderMessageId, parts);
	}

	protected void notifyError() {
		InstantMessagingIntents.fileTransferError(service, sessionId, transferId, contextId);
	}

	protected void notifyCancelConfirmed() {
		InstantMessagingIntents.fileTransferCancelCnf(service, transferId, contextId);
	}
	
	protected void notifyAccepted() {
		InstantMessagingIntents.fileTransferAccepted(service, transferId, contextId);
	}

	protected void notifyRejected() {
		InstantMessagingIntents.fileTransferRejected(service, transferId, contextId);
	}

	protected void notifyCanceled() {
		InstantMessagingIntents.fileTransferCanceled(service, transferId, contextId);
	}

	protected void notifyIncoming() {
		// The path is null while the incoming name is still unknown.
		InstantMessagingIntents.fileTransferIncomingInd(service, transferId, contextId, remoteUri,
				file != null ? file.getAbsolutePath() : null, info, receivingRequest);
	}

	protected void notifyIncomingUpdated() {
		InstantMessagingIntents.fileTransferIncomingUpdatedInd(service, transferId, contextId,
				remoteUri, file != null ? file.getAbsolutePath() : null, info);
	}

}
