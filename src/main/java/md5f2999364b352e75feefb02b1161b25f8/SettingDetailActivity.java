/*
 * Forwards onCreate to a native method that is registered against a .NET type when the class
 * loads. The constructor builds the .NET peer, and refList pins objects handed over by
 * monodroidAddReference.
 */
package md5f2999364b352e75feefb02b1161b25f8;

public class SettingDetailActivity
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
		mono.android.Runtime.register ("DialogEvent.Droid.UI.Setting.SettingDetailActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SettingDetailActivity.class, __md_methods);
	}


	public SettingDetailActivity () throws java.lang.Throwable
	{
		super ();
		// The empty signature string and the empty argument array describe activation with no
		// constructor arguments.
		if (getClass () == SettingDetailActivity.class)
			mono.android.TypeManager.Activate ("DialogEvent.Droid.UI.Setting.SettingDetailActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

	/**
	 * Stays null until the first monodroidAddReference call, so clearing before that is a no-op.
	 */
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
