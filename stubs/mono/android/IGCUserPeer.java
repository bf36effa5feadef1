// Stand-in for the Mono runtime for Android, a host program that no registry serves: the
// interface that every generated wrapper implements for the runtime's garbage collector bridge.
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (java.lang.Object obj);

	void monodroidClearReferences ();
}
