/*
 * Implements fm.video.RenderEvent for a .NET type by forwarding its five log-message callbacks to
 * native methods; there is no buffer callback. The static block registers the natives at class
 * load, and the constructor activates the .NET peer only for exact instances. refList holds
 * objects handed over by monodroidAddReference until monodroidClearReferences runs.
 */
package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

public class AndroidVideoRenderEvent
	implements
		mono.android.IGCUserPeer,
		fm.video.RenderEvent
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry reads native name, JNI signature, handler name, then the invoker type
		// FM.Video.IRenderEventInvoker with its assembly; the trailing "" only closes the
		// concatenation.
		__md_methods = 
			"n_onDebugMessageLogged:(Ljava/lang/String;)V:GetOnDebugMessageLogged_Ljava_lang_String_Handler:FM.Video.IRenderEventInvoker, FM.Video\n" +
			"n_onErrorMessageLogged:(Ljava/lang/String;)V:GetOnErrorMessageLogged_Ljava_lang_String_Handler:FM.Video.IRenderEventInvoker, FM.Video\n" +
			"n_onFatalMessageLogged:(Ljava/lang/String;)V:GetOnFatalMessageLogged_Ljava_lang_String_Handler:FM.Video.IRenderEventInvoker, FM.Video\n" +
			"n_onInfoMessageLogged:(Ljava/lang/String;)V:GetOnInfoMessageLogged_Ljava_lang_String_Handler:FM.Video.IRenderEventInvoker, FM.Video\n" +
			"n_onWarnMessageLogged:(Ljava/lang/String;)V:GetOnWarnMessageLogged_Ljava_lang_String_Handler:FM.Video.IRenderEventInvoker, FM.Video\n" +
			"";
		// The first argument is the .NET type name that the natives belong to; it is the same
		// string the constructor passes to TypeManager.Activate.
		mono.android.Runtime.register ("FM.IceLink.WebRTC.AndroidVideoRenderEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", AndroidVideoRenderEvent.class, __md_methods);
	}


	public AndroidVideoRenderEvent () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AndroidVideoRenderEvent.class)
			mono.android.TypeManager.Activate ("FM.IceLink.WebRTC.AndroidVideoRenderEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", "", this, new java.lang.Object[] {  });
	}


	public void onDebugMessageLogged (java.lang.String p0)
	{
		n_onDebugMessageLogged (p0);
	}

	private native void n_onDebugMessageLogged (java.lang.String p0);


	public void onErrorMessageLogged (java.lang.String p0)
	{
		n_onErrorMessageLogged (p0);
	}

	private native void n_onErrorMessageLogged (java.lang.String p0);


	/**
	 * Fatal messages are forwarded like all the others; nothing in Java stops execution or throws.
	 */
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
