package md523f9e459f94d75d77db1f28b90cba6dc;

public class BaseActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// No override of its own, so no native method is bound; the settings screens bind theirs.
		__md_methods = 
			"";
		mono.android.Runtime.register ("DialogEvent.Droid.UI.BaseActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", BaseActivity.class, __md_methods);
	}


	public BaseActivity () throws java.lang.Throwable
	{
		super ();
		if (getClass () == BaseActivity.class)
			mono.android.TypeManager.Activate ("DialogEvent.Droid.UI.BaseActivity, DialogEvent.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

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
