/*
 * Wraps a native media library behind one shared object. init loads the library and runs its
 * native start-up, and each later public call returns -100 instead of reaching native code unless
 * that load succeeded. openSession passes the three public watermark fields to native code, so
 * they must be set before it is called. Confirmations arrive through private methods that hand
 * them to the single registered Observer.
 */
package com.mirilor.mobile.android.fgmag;

public class FGMedia
{
	/**
	 * Interface to be implemented by listener of notifications
	 */
	public interface Observer
	{
		public void openTransportCnf(int err, int transport, String ip);
		public void openSessionCnf(int err);
		public void closeSessionCnf(int err);
	}
	
	private FGMedia()
	{
	}
	
	public static FGMedia getInstance()
	{
		if (null == s_instance)
			s_instance = new FGMedia();
		return s_instance;
	}
	
	/**
	 * Keeps only the last observer given, replacing any earlier one, and always returns true.
	 */
	public boolean addObserver(Observer observer)
	{
		m_observer = observer;
		return true;
	}
	
	public int init()
	{
		try
		{
			System.loadLibrary("fgMedia");
			m_bIsInit = true;
		}
		catch (UnsatisfiedLinkError err)
	    {
    		m_bIsInit = false;    		
	    }
		// The flag tracks only the library load, so a non-zero initImpl result still leaves later
		// calls enabled, and exit never clears it.
		return (!m_bIsInit) ? -100 : initImpl();
	}
	
	public int exit()
	{
		return (!m_bIsInit) ? -100 : exitImpl();
	}
	
	public int openTransport(int transport)
	{
		return (!m_bIsInit) ? -100 : openTransportImpl(transport);
	}
	
	public int openSession(byte type, byte role, String soTag, int initTimeout, boolean barging, boolean mixing)
	{
		return (!m_bIsInit) ? -100 : openSessionImpl(type, role, m_nHiWMark, m_nLoWMark, m_nOverWMark, soTag, initTimeout, barging, mixing);
	}
	
	public int closeSession()
	{
		return (!m_bIsInit) ? -100 : closeSessionImpl();
	}
	
	/**
	 * Private and not called from Java in this class, so it is reached through JNI; with no
	 * observer registered the confirmation is dropped.
	 */
	private void openTransportCnf(int err, int transport, String ip)
	{
		if (null != m_observer)
			m_observer.openTransportCnf(err, transport, ip);
	}
	
	private void openSessionCnf(int err)
	{
		if (null != m_observer)
			m_observer.openSessionCnf(err);
	}
	
	private void closeSessionCnf(int err)
	{
		if (null != m_observer)
			m_observer.closeSessionCnf(err);
	}
	
	private native int initImpl();
	private native int exitImpl();
	private native int openTransportImpl(int transport);
	private native int openSessionImpl(byte type, byte role, int hiWMark, int loWMark, int overWMark, String soTag, int initTimeout, boolean barging, boolean mixing);
	private native int closeSessionImpl();
	
	/**
	 * Left unset, these reach openSessionImpl as Java's default of 0.
	 */
	public int m_nHiWMark;
	public int m_nLoWMark;
	public int m_nOverWMark;
	private boolean m_bIsInit = false;
	private Observer m_observer = null;
	private static FGMedia s_instance = null;
}
