/*
 * Ties this activity to a .NET type: loading the class registers native bodies for onCreate and
 * onResume, the constructor activates the .NET peer, and each callback only forwards to its native
 * method.
 */
package md5f2999364b352e75feefb02b1161b25f8;

public class PickLanguageActivity
	extends md523f9e459f94d75d77db1f28b90cba6dc.BaseActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		// Runs once, when the class is initialized, so the natives are bound before any instance
		// exists to call them.
		mono.android.Runtime.register ("DialogEvent.Droid.UI.Setting.PickLanguageActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", PickLanguageActivity.class, __md_methods);
	}


	public PickLanguageActivity () throws java.lang.Throwable
	{
		super ();
		if (getClass () == PickLanguageActivity.class)
			mono.android.TypeManager.Activate ("DialogEvent.Droid.UI.Setting.PickLanguageActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

	private java.util.ArrayList refList;
	/**
	 * Creates the list on first use and keeps duplicates; each listed object stays reachable until
	 * monodroidClearReferences runs.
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
