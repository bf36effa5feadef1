/*
 * Implements fm.audio.RenderEvent for a .NET type by forwarding its five log callbacks (debug,
 * error, fatal, info and warn messages) to native methods; this class has no buffer callback. The
 * static block binds the natives at class load, the constructor activates the .NET peer for exact
 * instances, and refList keeps objects reachable when the runtime asks.
 */
package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

public class AndroidAudioRenderEvent
	implements
		mono.android.IGCUserPeer,
		fm.audio.RenderEvent
{
/** @hide */
	public static final String __md_methods;
	static {
		// Five entries, each ending in "\n", give the native name, the signature
		// "(Ljava/lang/String;)V" (one String argument, no result), a handler name and the invoker
		// type FM.Audio.IRenderEventInvoker.
		__md_methods = 
			"n_onDebugMessageLogged:(Ljava/lang/String;)V:GetOnDebugMessageLogged_Ljava_lang_String_Handler:FM.Audio.IRenderEventInvoker, FM.Audio\n" +
			"n_onErrorMessageLogged:(Ljava/lang/String;)V:GetOnErrorMessageLogged_Ljava_lang_String_Handler:FM.Audio.IRenderEventInvoker, FM.Audio\n" +
			"n_onFatalMessageLogged:(Ljava/lang/String;)V:GetOnFatalMessageLogged_Ljava_lang_String_Handler:FM.Audio.IRenderEventInvoker, FM.Audio\n" +
			"n_onInfoMessageLogged:(Ljava/lang/String;)V:GetOnInfoMessageLogged_Ljava_lang_String_Handler:FM.Audio.IRenderEventInvoker, FM.Audio\n" +
			"n_onWarnMessageLogged:(Ljava/lang/String;)V:GetOnWarnMessageLogged_Ljava_lang_String_Handler:FM.Audio.IRenderEventInvoker, FM.Audio\n" +
			"";
		mono.android.Runtime.register ("FM.IceLink.WebRTC.AndroidAudioRenderEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", AndroidAudioRenderEvent.class, __md_methods);
	}


	public AndroidAudioRenderEvent () throws java.lang.Throwable
	{
		super ();
		// An instance of a subclass fails this check and skips activation here, which leaves
		// activation to that subclass.
		if (getClass () == AndroidAudioRenderEvent.class)
			mono.android.TypeManager.Activate ("FM.IceLink.WebRTC.AndroidAudioRenderEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", "", this, new java.lang.Object[] {  });
	}


	public void onDebugMessageLogged (java.lang.String p0)
	{
		n_onDebugMessageLogged (p0);
	}

	private native void n_onDebugMessageLogged (java.lang.String p0);


	/**
	 * The message string is handed over untouched; no filtering by level happens in Java.
	 */
	public void onErrorMessageLogged (java.lang.String p0)
	{
		n_onErrorMessageLogged (p0);
	}

	private native void n_onErrorMessageLogged (java.lang.String p0);


	public void onFatalMessageLogged (java.lang.String p0)
	{
		n_onFatalMessageLogged (p0);
	}

	private native void n_onFatalMessageLogged (java.lang.String p0);


	public void onInfoMessageLogged (java.lang.String p0)
	{
		n_onInfoMessageLogged (p0);
	}

	private native void n_onInfoMessageLogged (java.lang.String p0);


	public void onWarnMessageLogged (java.lang.String p0)
	{
		n_onWarnMessageLogged (p0);
	}

	private native void n_onWarnMessageLogged (java.lang.String p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
