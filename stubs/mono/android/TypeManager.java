// Stand-in for the Mono runtime for Android, a host program that no registry serves. The managed
// C# peers are not part of this code, so activating one has nothing to create.
package mono.android;

public final class TypeManager
{
	private TypeManager ()
	{
	}

	public static void Activate (String typeName, String signature, Object instance, Object[] parameterList)
	{
	}
}
