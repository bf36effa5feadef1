/*
 * Registers a native onCreate for a .NET type and forwards the Java onCreate callback to it; the
 * constructor creates the .NET peer for exact instances only.
 */
package md5f2999364b352e75feefb02b1161b25f8;

public class SettingActivity
	extends md523f9e459f94d75d77db1f28b90cba6dc.BaseActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("DialogEvent.Droid.UI.Setting.SettingActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SettingActivity.class, __md_methods);
	}


	public SettingActivity () throws java.lang.Throwable
	{
		super ();
		if (getClass () == SettingActivity.class)
			mono.android.TypeManager.Activate ("DialogEvent.Droid.UI.Setting.SettingActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No superclass call is made here; what runs for this callback is whatever n_onCreate does
	 * with the Bundle, which Android passes as null on a first launch.
	 */
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated; calling this before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
