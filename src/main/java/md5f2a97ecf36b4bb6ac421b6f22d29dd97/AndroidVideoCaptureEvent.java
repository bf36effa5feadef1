/*
 * Implements fm.video.CaptureEvent on behalf of a .NET type. Captured video buffers, Android
 * camera parameters and messages at five log levels each go straight to a matching native method.
 * The static block registers those natives with the Mono runtime when the class loads, so they are
 * bound before the constructor runs and activates the .NET peer. The callbacks share no state;
 * only refList, filled by monodroidAddReference, persists between calls.
 */
package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

public class AndroidVideoCaptureEvent
	implements
		mono.android.IGCUserPeer,
		fm.video.CaptureEvent
{
/** @hide */
	public static final String __md_methods;
	static {
		// Seven entries; the camera entry uses the JNI form "Landroid/hardware/Camera$Parameters;"
		// because Parameters is a nested class, which signatures write with '$'. Every entry also
		// names FM.Video.ICaptureEventInvoker.
		__md_methods = 
			"n_onBufferCaptured:(Lfm/video/Buffer;)V:GetOnBufferCaptured_Lfm_video_Buffer_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onCameraParameters:(Landroid/hardware/Camera$Parameters;)V:GetOnCameraParameters_Landroid_hardware_Camera_Parameters_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onDebugMessageLogged:(Ljava/lang/String;)V:GetOnDebugMessageLogged_Ljava_lang_String_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onErrorMessageLogged:(Ljava/lang/String;)V:GetOnErrorMessageLogged_Ljava_lang_String_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onFatalMessageLogged:(Ljava/lang/String;)V:GetOnFatalMessageLogged_Ljava_lang_String_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onInfoMessageLogged:(Ljava/lang/String;)V:GetOnInfoMessageLogged_Ljava_lang_String_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"n_onWarnMessageLogged:(Ljava/lang/String;)V:GetOnWarnMessageLogged_Ljava_lang_String_Handler:FM.Video.ICaptureEventInvoker, FM.Video\n" +
			"";
		mono.android.Runtime.register ("FM.IceLink.WebRTC.AndroidVideoCaptureEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", AndroidVideoCaptureEvent.class, __md_methods);
	}


	public AndroidVideoCaptureEvent () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AndroidVideoCaptureEvent.class)
			mono.android.TypeManager.Activate ("FM.IceLink.WebRTC.AndroidVideoCaptureEvent, FM.IceLink.WebRTC, Version=2.9.10.0, Culture=neutral, PublicKeyToken=be2ad24fd77899bf", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The fm.video.Buffer is passed by reference; Java does no copying or validation.
	 */
	public void onBufferCaptured (fm.video.Buffer p0)
	{
		n_onBufferCaptured (p0);
	}

	private native void n_onBufferCaptured (fm.video.Buffer p0);


	/**
	 * The Camera.Parameters object goes to native code unchanged, so any changes made there act on
	 * this same object.
	 */
	public void onCameraParameters (android.hardware.Camera.Parameters p0)
	{
		n_onCameraParameters (p0);
	}

	private native void n_onCameraParameters (android.hardware.Camera.Parameters p0);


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
	 * Creates the list on the first add and keeps duplicates; objects stay referenced until
	 * monodroidClearReferences empties the list.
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
