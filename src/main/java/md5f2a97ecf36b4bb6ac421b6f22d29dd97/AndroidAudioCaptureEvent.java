/*
 * Implements fm.audio.CaptureEvent by passing every event to a .NET type. Captured audio buffers
 * and log messages at five levels (debug, error, fatal, info and warn) each go straight to a
 * native method. The static block registers those natives with mono.android.Runtime when the class
 * loads, so they are bound before the constructor activates the .NET peer. The callbacks share no
 * state; only refList persists between calls.
 */
package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

public class AndroidAudioCaptureEvent
	implements
		mono.android.IGCUserPeer,
		fm.audio.CaptureEvent
{
/** @hide */
	public static final String __md_methods;
	static {
		// Unlike the activity entries, each line here carries a fourth field that names the
		// invoker type FM.Audio.ICaptureEventInvoker in the FM.Audio assembly.
		__md_methods = 
			"n_onBufferCaptured:(Lfm/audio/Buffer;)V:GetOnBufferCaptured_Lfm_audio_Buffer_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"n_onDebugMessageLogged:(Ljava/lang/String;)V:GetOnDebugMessageLogged_Ljava_lang_String_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"n_onErrorMessageLogged:(Ljava/lang/String;)V:GetOnErrorMessageLogged_Ljava_lang_String_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"n_onFatalMessageLogged:(Ljava/lang/String;)V:GetOnFatalMessageLogged_Ljava_lang_String_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"n_onInfoMessageLogged:(Ljava/lang/String;)V:GetOnInfoMessageLogged_Ljava_lang_String_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"n_onWarnMessageLogged:(Ljava/lang/String;)V:GetOnWarnMessageLogged_Ljava_lang_String_Handler:FM.Audio.ICaptureEventInvoker, FM.Audio\n" +
			"";
		mono.android.Runtime.register ("FM.IceLink.WebRTC.AndroidAudioCaptureEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", AndroidAudioCaptureEvent.class, __md_methods);
	}


	public AndroidAudioCaptureEvent () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AndroidAudioCaptureEvent.class)
			mono.android.TypeManager.Activate ("FM.IceLink.WebRTC.AndroidAudioCaptureEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The buffer object is passed on as is; Java neither copies nor checks it, so a null buffer
	 * reaches native code unchanged.
	 */
	public void onBufferCaptured (fm.audio.Buffer p0)
	{
		n_onBufferCaptured (p0);
	}

	private native void n_onBufferCaptured (fm.audio.Buffer p0);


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
	/**
	 * Creates the list lazily; if the same object is added twice, it is stored twice.
	 */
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
