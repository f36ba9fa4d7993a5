/*
 * Runs HTTP GET downloads and DELETE requests on their own threads over one shared pooled client,
 * and reports each result through an HttpUpdateObserver. init builds the client and must run
 * before getObject, delObject or exit. exit shuts the connection pool down. Each getObject records
 * its request in a shared Vector keyed by the caller's id so that getObjectCancel can abort it,
 * and the download thread removes that entry when it finishes. Downloads are written into the
 * directory given to setNoSDCardDownloadDir, and a Handler posts received-byte progress while a
 * request runs.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.os.Handler;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.AbstractClientConnAdapter;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUpdate {
	/**
	 * Delay in milliseconds between progress reports, and also before the first one, so a download
	 * that finishes within 2000 ms gets no progress report at all.
	 */
	private static int HTTP_PROGRESS_UPDATE_TIMEOUT = 2000; // Timeout between progress updates for get transactions
	private DefaultHttpClient m_HttpClient;
	private String m_strUserName, m_strPassword, m_strSendPath;
	private HttpUpdateObserver m_Observer;
	/**
	 * Shared with every HttpGetThread, and both sides lock on it while they search and remove. Ids
	 * are matched by a linear scan that touches only the first match, so with duplicate ids one
	 * entry is cancelled or cleared per pass.
	 */
	private Vector<SentHttpRequest> mHttpGetList; // Vector of currently executed HttpGets
	/**
	 * Stays null until setNoSDCardDownloadDir is called; the download thread creates it with
	 * mkdirs when it is missing.
	 */
	private File m_noSDCardPath;
	
	public HttpUpdate(HttpUpdateObserver aObserver) {
		m_Observer=aObserver;
		mHttpGetList = new Vector<SentHttpRequest>();
	}
	
	/**
	 * The pool allows up to 100 connections in total, and only the plain http scheme on port 80 is
	 * registered.
	 */
	public void init() {
		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		m_HttpClient = new DefaultHttpClient(cm, params);
	}

	public void setNoSDCardDownloadDir(File noSDCardDownloadDirectory) {
		m_noSDCardPath = noSDCardDownloadDirectory;
	}
	
	/**
	 * Shuts down the connection manager; nothing here rebuilds the client, so init has to run
	 * again before any further request.
	 */
	public void exit() {
		m_HttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Returns at once, and the result comes later through getObjectCnf on the worker thread. A
	 * null file name becomes empty, which makes the worker take the name from the URI path. The
	 * request is listed before the thread starts so a cancel can find it straight away. The
	 * caller's thread needs a Looper, because the worker builds its Handler here.
	 */
	public void getObject(int nId,String strGetUri,String strFileNameReq) {
		HttpGet httpget = new HttpGet(strGetUri);

		mHttpGetList.add(new SentHttpRequest(nId, httpget)); // Add request to get list (for later cancellation)

		HttpGetThread aHttpGetThread = new HttpGetThread(m_HttpClient, httpget, nId, m_Observer, strFileNameReq==null ? "" : strFileNameReq,
				                                         mHttpGetList, m_noSDCardPath);
		aHttpGetThread.start();
	}

	public void getObjectCancel(int nId)
	{
		synchronized (mHttpGetList) {
			for (int i = 0; i < mHttpGetList.size(); i++) {
				if (nId == mHttpGetList.get(i).m_nReqId) { // Match found at i.th position of array list
					// abort makes the worker's blocked execute or body write throw, so the worker
					// reports HTTP_ERR_GENERAL; its own later removal then finds no entry and does
					// nothing.
					mHttpGetList.get(i).m_HttpRequest.abort();
					mHttpGetList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * The DELETE runs on its own thread and reports through delObjectCnf. It is not put in
	 * mHttpGetList, so getObjectCancel cannot reach it.
	 */
	public void delObject(int nId,String strDelUrl)
	{
		Log.i("Parampion", "Http::delObject id: "+Integer.toString(nId)+" uri:"+strDelUrl);
		HttpDelete httpdel = new HttpDelete(strDelUrl);
		HttpDelThread aHttpDelThread = new HttpDelThread(m_HttpClient, httpdel, nId, m_Observer);
		aHttpDelThread.start();
	}

	static class HttpDelThread extends Thread {
		private final DefaultHttpClient httpClient;
		private final HttpContext context;
		private final HttpDelete httpdel;
		private final int nId;
		private final HttpUpdateObserver aObserver;

		public HttpDelThread(DefaultHttpClient httpClient,HttpDelete httpdel,int nId_,HttpUpdateObserver aObserver_) {
			this.httpClient = httpClient;
			this.context = new BasicHttpContext();
			this.httpdel = httpdel;
			nId=nId_;
			aObserver = aObserver_;
		}

		@Override
		public void run() {
			try {
				HttpResponse response = InstrumentationCallbacks.execute(httpClient, httpdel, context);
				int statusCode = response.getStatusLine().getStatusCode();
				EntityUtils.consumeQuietly(response.getEntity()); // gives the connection back to the pool
				// Any 2xx status counts as success, for example 200 or 204, while 404 or 500 gives
				// HTTP_ERR_PROTOCOL.
				if (statusCode>=200 && statusCode<300) {
					aObserver.delObjectCnf(HttpUpdateObserver.HTTP_OK,nId);		 
				} else {
					aObserver.delObjectCnf(HttpUpdateObserver.HTTP_ERR_PROTOCOL,nId);		 		
				}
			} catch (Exception e) {
				Log.i("Parampion", "Http::DelObjectThread e: "+e.toString());
				// Aborting after a failed execute hands the connection back to the pool.
				httpdel.abort();
				aObserver.delObjectCnf(HttpUpdateObserver.HTTP_ERR_GENERAL,nId);		
			}
		}
	};

	static class HttpGetThread extends Thread {
		private final DefaultHttpClient httpClient;
		private final HttpContext context;
		private final HttpGet httpget;
		private final int nId;
		private final HttpUpdateObserver aObserver;
		private final String strFileNameReq;
		private final Vector<SentHttpRequest> httpGetList;
		private final File noSDCardDownloadDirectory;
		private final Handler mHandler; // Handler for the progress updates
		/**
		 * Gates every metrics read and every reschedule, so the progress loop stops as soon as it
		 * turns false.
		 */
		private boolean getIsExecuting; // Utility flag for reading connection metrics (they throw an exception if not executing)

		public HttpGetThread(DefaultHttpClient hc,HttpGet hg,int nId_,HttpUpdateObserver aObserver_, String strFileNameReq_,
				Vector<SentHttpRequest> httpGetList,File httpdataroot) {
			httpClient = hc;
			context = new BasicHttpContext();
			httpget = hg;
			nId=nId_;
			aObserver=aObserver_;
			strFileNameReq=strFileNameReq_;
			this.httpGetList=httpGetList;
			this.noSDCardDownloadDirectory=httpdataroot;
			// new Handler() binds to the Looper of the thread that builds this object, the caller
			// of getObject, so progress callbacks run on that thread.
			mHandler = new Handler();
			getIsExecuting = false;
		}

		/**
		 * Runs on the Handler's thread every 2000 ms while the GET executes. It reads the pooled
		 * connection from the context's http.connection attribute and reports that connection's
		 * cumulative received byte count. It posts itself again each round, and before a
		 * connection is attached it simply waits another round.
		 */
		private Runnable handleGetTransactionProgress = new Runnable() {
			@Override
			public void run() {
				if (context != null && getIsExecuting) {
					AbstractClientConnAdapter managedConn = (AbstractClientConnAdapter) context.getAttribute("http.connection");
					// Below "if" implements safety-checks to prevent a runtime IllegalStateException event.
					// Since a progress timer is running while the get transaction is executed - context, managedConn and getIsExecuting might
					// change
					// their state without notification. Therefore, several checks are done.
					if (managedConn != null && getIsExecuting) {
						try {
							HttpConnectionMetrics metr = managedConn.getMetrics();
							if (metr != null && getIsExecuting) {
								aObserver.getObjectProgressInd(nId, (int)metr.getReceivedBytesCount());
							}
							if (mHandler != null && getIsExecuting) {
								mHandler.postDelayed(handleGetTransactionProgress, HTTP_PROGRESS_UPDATE_TIMEOUT);
							}
						} catch (IllegalStateException e) {
							// Metrics threw because the connection is no longer open, so the loop
							// ends without rescheduling.
							getIsExecuting = false;
						}
					} else if (getIsExecuting) { // not connected yet: look again later
						mHandler.postDelayed(handleGetTransactionProgress, HTTP_PROGRESS_UPDATE_TIMEOUT);
					}
				}
			}			
		};

		@Override
		public void run() {
			try {			
				// The flag is set right after posting; the first run is 2000 ms away, and by then
				// the flag is already true.
				mHandler.postDelayed(handleGetTransactionProgress, HTTP_PROGRESS_UPDATE_TIMEOUT);
				getIsExecuting = true;
				HttpResponse response = InstrumentationCallbacks.execute(httpClient, httpget, context);				
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode>=200 && statusCode<300) {
					String strFileName=strFileNameReq;
					File httpdatadownloaddir=noSDCardDownloadDirectory;
					// Without an explicit name the last path segment is used. /files/a/pic.jpg has
					// its last slash at 8 and gives pic.jpg, while /pic.jpg has its only slash at
					// 0 and is kept whole.
					if (strFileName.trim().length()==0) {
						strFileName=httpget.getURI().getPath();
						if (strFileName.lastIndexOf("/")>0) {
							strFileName = strFileName.substring(strFileName.lastIndexOf("/")+1);
						};
					}

					HttpEntity entity = response.getEntity();
					File newfile;
					int nResult=0;
					if (entity != null) {
						httpdatadownloaddir.mkdirs();
						newfile=new File(httpdatadownloaddir,strFileName);
						// Change file name if it already exists AND user have not chosen filename explicitly
						// (File will be overwritten if user have chosen filename explicitly)
						if (newfile.exists() && strFileNameReq.trim().length()==0) {
							// Prefixes the current time in milliseconds and an underscore, so
							// pic.jpg becomes millis_pic.jpg.
							strFileName = Long.toString((new Date()).getTime())+"_"+strFileName;
							newfile=new File(httpdatadownloaddir,strFileName);
						}
						try {
							FileOutputStream fout = new FileOutputStream(newfile);
							try {
								// Streams the body straight to disk. A failure here leaves the
								// partly written file in place and reports HTTP_ERR_GENERAL
								// together with its path.
								entity.writeTo(fout);
							} finally {
								fout.close();
							}
						} catch(Exception cre) { 
							nResult=HttpUpdateObserver.HTTP_ERR_GENERAL; 
						}
					} else {
						// A 2xx response with no body, such as 204, still produces an empty file
						// so the observer gets a path. In this branch a name clash is renamed even
						// when the name was given explicitly, using Date.toString as a prefix with
						// no separator.
						httpdatadownloaddir.mkdirs();
						newfile=new File(httpdatadownloaddir,strFileName);
						if (newfile.exists()) { 
							strFileName=(new Date()).toString()+strFileName;
							newfile=new File(httpdatadownloaddir,strFileName);
						}
						try {
							newfile.createNewFile();
						} catch(Exception cre) { 
							nResult=HttpUpdateObserver.HTTP_ERR_GENERAL; 
						}
					}
					aObserver.getObjectCnf(nResult,nId,newfile.getAbsolutePath());
				} else {
					EntityUtils.consumeQuietly(response.getEntity()); // gives the connection back to the pool
					// A non-2xx response reports an empty path.
					aObserver.getObjectCnf(HttpUpdateObserver.HTTP_ERR_PROTOCOL,nId,"");
				}
			} catch (Exception e) {
				Log.i("Parampion", "Http::GetObjectThread e: "+e.toString());
				// Every failure above ends here, including an abort from getObjectCancel. abort
				// releases the connection, and the observer gets an empty path.
				httpget.abort();
				aObserver.getObjectCnf(HttpUpdateObserver.HTTP_ERR_GENERAL,nId,"");
			}
			// The flag is cleared before removeCallbacks so that a progress run already under way
			// does not post itself again.
			getIsExecuting = false;
			mHandler.removeCallbacks(handleGetTransactionProgress);

			// Remove get request from httpGetList to indicate that is no longer enqueued
			synchronized (httpGetList) {
				for (int i = 0; i < httpGetList.size(); i++) {
					if (nId == httpGetList.get(i).m_nReqId) { // Match found at i.th position of array list
						httpGetList.remove(i);
						break;
					}
				}
			}		
		}
	};  

	/**
	 * Pairs a caller's request id with its request so that getObjectCancel can abort it by id.
	 */
	private class SentHttpRequest {
		private int m_nReqId;
		private HttpRequestBase m_HttpRequest;

		public SentHttpRequest(int nReqId_, HttpRequestBase httpRequest_)
		{
			m_nReqId=nReqId_;
			m_HttpRequest=httpRequest_;
		}
	}
};
