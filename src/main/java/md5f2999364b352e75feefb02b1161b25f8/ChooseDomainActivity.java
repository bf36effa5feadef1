/*
 * Binds this activity to a .NET type so that its lifecycle callbacks run there. The static block
 * registers native bodies for onCreate, onPause, onResume and onBackPressed, and the constructor
 * activates the matching .NET object. Each callback only hands its call to its native counterpart,
 * and refList keeps objects reachable on request.
 */
package md5f2999364b352e75feefb02b1161b25f8;

public class ChooseDomainActivity
	extends md523f9e459f94d75d77db1f28b90cba6dc.BaseActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method name, its JNI signature and a handler
		// name; onCreate's "(Landroid/os/Bundle;)V" means one Bundle argument and a void result.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"";
		mono.android.Runtime.register ("DialogEvent.Droid.UI.Setting.ChooseDomainActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ChooseDomainActivity.class, __md_methods);
	}


	public ChooseDomainActivity () throws java.lang.Throwable
	{
		super ();
		// Only an exact instance is activated here; a subclass fails this check and so can
		// activate its own .NET type instead.
		if (getClass () == ChooseDomainActivity.class)
			mono.android.TypeManager.Activate ("DialogEvent.Droid.UI.Setting.ChooseDomainActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();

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
