/*
 * Stand-in for the native library of the Mono runtime for Android, a host program that no registry
 * serves. mono.android.Runtime.bind registers one handler from a fixed table for each n_ method,
 * so that every handler knows the method it serves. A handler calls the wrapper superclass's
 * method of the same name non-virtually where there is one, and otherwise hands the call to
 * mono.android.Runtime.report. Only the two shapes that the wrappers use are served: ()V and (L...;)V.
 */
#include <jni.h>
#include <string.h>

#define SLOTS 64

struct slot {
	jclass wrapper;    /* the class whose n_ method this is */
	jclass base;       /* the wrapper's superclass, where the base method is looked up */
	jmethodID method;  /* the base method, or NULL when there is none */
	jstring name;      /* the method's name without its n_ prefix */
};

static struct slot slots[SLOTS];
static int used;
static jclass runtime;
static jmethodID report;

static void dispatch (JNIEnv *env, int n, jobject self, jboolean has_argument, jobject argument)
{
	struct slot *s = &slots[n];
	if (s->method == NULL)
		(*env)->CallStaticVoidMethod (env, runtime, report, s->wrapper, s->name, has_argument, argument);
	else if (has_argument)
		(*env)->CallNonvirtualVoidMethod (env, self, s->base, s->method, argument);
	else
		(*env)->CallNonvirtualVoidMethod (env, self, s->base, s->method);
}

#define HANDLERS(a, b) \
	static void none##a##b (JNIEnv *env, jobject self) { dispatch (env, a * 8 + b, self, JNI_FALSE, NULL); } \
	static void one##a##b (JNIEnv *env, jobject self, jobject arg) { dispatch (env, a * 8 + b, self, JNI_TRUE, arg); }
#define HANDLERS8(a) HANDLERS(a, 0) HANDLERS(a, 1) HANDLERS(a, 2) HANDLERS(a, 3) \
	HANDLERS(a, 4) HANDLERS(a, 5) HANDLERS(a, 6) HANDLERS(a, 7)
HANDLERS8(0) HANDLERS8(1) HANDLERS8(2) HANDLERS8(3) HANDLERS8(4) HANDLERS8(5) HANDLERS8(6) HANDLERS8(7)

#define ENTRIES8(shape, a) (void *) shape##a##0, (void *) shape##a##1, (void *) shape##a##2, (void *) shape##a##3, \
	(void *) shape##a##4, (void *) shape##a##5, (void *) shape##a##6, (void *) shape##a##7
#define TABLE(shape) { ENTRIES8(shape, 0), ENTRIES8(shape, 1), ENTRIES8(shape, 2), ENTRIES8(shape, 3), \
	ENTRIES8(shape, 4), ENTRIES8(shape, 5), ENTRIES8(shape, 6), ENTRIES8(shape, 7) }

static void *const none_table[SLOTS] = TABLE(none);
static void *const one_table[SLOTS] = TABLE(one);

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind (JNIEnv *env, jclass cls, jclass type, jstring name, jstring signature)
{
	const char *n = (*env)->GetStringUTFChars (env, name, NULL);
	const char *sig = (*env)->GetStringUTFChars (env, signature, NULL);
	int no_argument = strncmp (sig, "()", 2) == 0;
	struct slot *s;

	if (used == SLOTS) {
		(*env)->ThrowNew (env, (*env)->FindClass (env, "java/lang/IllegalStateException"), "mono.android stand-in: no handler left");
		goto done;
	}
	if (runtime == NULL) {
		runtime = (*env)->NewGlobalRef (env, cls);
		report = (*env)->GetStaticMethodID (env, cls, "report", "(Ljava/lang/Class;Ljava/lang/String;ZLjava/lang/Object;)V");
	}
	s = &slots[used];
	s->wrapper = (*env)->NewGlobalRef (env, type);
	s->base = (*env)->NewGlobalRef (env, (*env)->GetSuperclass (env, type));
	s->name = (*env)->NewGlobalRef (env, (*env)->NewStringUTF (env, n + 2));
	s->method = (*env)->GetMethodID (env, s->base, n + 2, sig);
	if (s->method == NULL)
		(*env)->ExceptionClear (env);

	JNINativeMethod method = { (char *) n, (char *) sig, no_argument ? none_table[used] : one_table[used] };
	if ((*env)->RegisterNatives (env, type, &method, 1) == 0)
		used++;
done:
	(*env)->ReleaseStringUTFChars (env, signature, sig);
	(*env)->ReleaseStringUTFChars (env, name, n);
}
