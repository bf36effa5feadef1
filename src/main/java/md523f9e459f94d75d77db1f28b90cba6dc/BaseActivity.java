/*
 * An Activity that holds the objects given to monodroidAddReference in a list, created on first
 * use, until monodroidClearReferences empties it.
 */
package md523f9e459f94d75d77db1f28b90cba6dc;

public class BaseActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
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
