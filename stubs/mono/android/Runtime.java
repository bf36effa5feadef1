// Stand-in for the Mono runtime for Android, a host program that no registry serves. register binds
// every n_ method of a wrapper through runtime.c (JNI RegisterNatives): where the wrapper's Java
// superclass has a method of the same name, the bound method calls it non-virtually, as a managed
// override that only calls its base would; otherwise the call is reported on standard output.
package mono.android;

public final class Runtime
{
	static {
		System.loadLibrary ("monostub");
	}

	private Runtime ()
	{
	}

	/** Reads the wrapper's table, one line "n_name:signature:handler[:invoker]" per method. */
	public static void register (String managedType, Class<?> type, String methods)
	{
		for (String line : methods.split ("\n")) {
			if (line.isEmpty ())
				continue;
			String[] fields = line.split (":");
			// The handler and invoker fields are ignored here, while the real runtime binds
			// through the handler.
			bind (type, fields [0], fields [1]);
		}
	}

	private static synchronized native void bind (Class<?> type, String name, String signature);

	/** Called by runtime.c for a bound method that has no base method to call. */
	static void report (Class<?> wrapper, String method, boolean hasArgument, Object argument)
	{
		System.out.println ("mono.android: " + wrapper.getName () + "." + method + " (" + (hasArgument ? String.valueOf (argument) : "") + ")");
	}
}
