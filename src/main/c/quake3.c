/* Native part of GameEngine: reports the SIMD level of the CPU it runs on. */
#include <jni.h>

#if defined(__arm__)
#include <sys/auxv.h>
#include <asm/hwcap.h>
#endif

/* 0: no SIMD the engine can use, 1: VFP, 2: NEON (ASIMD on 64-bit Arm). */
JNIEXPORT jint JNICALL
Java_surreal_quake3_engine_GameEngine_checkNeonVfpSupport(JNIEnv *env, jobject engine)
{
#if defined(__aarch64__)
	/* ASIMD is mandatory on AArch64. */
	return 2;
#elif defined(__arm__)
	unsigned long hwcap = getauxval(AT_HWCAP);
	if (hwcap & HWCAP_NEON)
		return 2;
	if (hwcap & HWCAP_VFP)
		return 1;
	return 0;
#else
	return 0;
#endif
}
