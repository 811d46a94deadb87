/*
 * Stand-in for the native library evsato-sdk-doorlock-lib that
 * com.quavolio.evsato.sdk.doorlock.device.DoorLockNdk loads (the project doesn't hold it). Written
 * from DoorLockNdk's callers: it derives the handshake keys and builds the plaintext frames that
 * DoorLockCrypto encrypts. The frame layout and the key derivation below are this stand-in's own,
 * not the lock maker's; the lock's stand-in (stubs/host/com/evsato/stub/lock/StubDoorLock.java)
 * speaks the same. Built by the Maven build with the machine's gcc (pom.xml, execution "jni").
 *
 * Frame (plaintext, at most 16 bytes; DoorLockCrypto zero-pads it to one AES block):
 *   [0] 'S' [1] 'L'  marker
 *   [2]              direction: 1 phone to lock, 2 lock to phone
 *   [3]              payload length
 *   [4]              command id (a reply carries its command's id)
 *   [5..15]          payload, at most 11 bytes; a bank number comes first, then the bytes
 * The disconnect frame is the one frame sent unencrypted. It is 5 bytes long, so the lock tells it
 * from an encrypted 16-byte block by its length.
 *
 * Handshake: the app number (8 random bytes) goes to the lock under the common key; the lock
 * answers with its door number (8 bytes) under the common key, then HELLO under the door key; the
 * phone answers WELCOME under the app key; the lock answers START under the door key.
 *
 * Keys: derive(label, bytes) runs splitmix64's mixer over the label and the bytes and takes 16
 * bytes from it, big-endian.
 *   common key = derive('C', the lock's 6 MAC bytes)
 *   app key    = derive('A', app number, door number)   phone to lock
 *   door key   = derive('D', app number, door number)   lock to phone
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define NDK(name) JNICALL Java_com_quavolio_evsato_sdk_doorlock_device_DoorLockNdk_##name

enum {
    FRAME_MAX = 16, HEADER = 5, TO_LOCK = 1, FROM_LOCK = 2,
    DOOR_STATUS = 2, DOOR_OPEN = 3, DOOR_CLOSE = 4, OTP_SET = 5, OTP_CLEAR = 6, OTP_CONFIRM = 7,
    PASSWORD_SET = 9, ONE_TOUCH = 10, DOOR_MODE = 16, DISCONNECT = 18, EKEY_REGISTER = 32,
    EKEY_VERIFY = 48, EKEY_RENEWAL = 49, EKEY_CLEAR = 50, BANKS_INFO = 64, PASSCODE_SET = 65,
    PASSCODE_DEL = 66, PASSCODE_GET = 67, CARD_SET = 68, CARD_DEL = 69, INFO_GET = 70,
    INFO_SET = 71, TIME_SET = 80, HELLO = 0xA1, WELCOME = 0xA2, START = 0xA3
};

static uint64_t mix(uint64_t z)
{
    z += 0x9E3779B97F4A7C15ULL;
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

static jbyteArray newArray(JNIEnv *env, const jbyte *bytes, int length)
{
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, bytes);
    return array;
}

static jbyteArray derive(JNIEnv *env, uint8_t label, jbyteArray first, jbyteArray second)
{
    jbyteArray parts[2] = { first, second };
    uint64_t h = mix(label);
    for (int p = 0; p < 2; p++) {
        if (parts[p] == NULL)
            continue;
        jsize length = (*env)->GetArrayLength(env, parts[p]);
        jbyte *bytes = (*env)->GetByteArrayElements(env, parts[p], NULL);
        for (jsize i = 0; i < length; i++)
            h = mix(h ^ (uint8_t) bytes[i]);
        (*env)->ReleaseByteArrayElements(env, parts[p], bytes, JNI_ABORT);
    }
    jbyte key[16];
    for (int i = 0; i < 16; i++) {
        if (i % 8 == 0)
            h = mix(h);
        key[i] = (jbyte) (h >> (56 - 8 * (i % 8)));
    }
    return newArray(env, key, 16);
}

/* A phone-to-lock frame: the optional bank byte, then the array's bytes (cut to fit). */
static jbyteArray frame(JNIEnv *env, uint8_t id, int hasBank, jbyte bank, jbyteArray bytes)
{
    jbyte f[FRAME_MAX] = { 'S', 'L', TO_LOCK, 0, (jbyte) id };
    int length = 0;
    if (hasBank)
        f[HEADER + length++] = bank;
    if (bytes != NULL) {
        jsize n = (*env)->GetArrayLength(env, bytes);
        if (n > FRAME_MAX - HEADER - length)
            n = FRAME_MAX - HEADER - length;
        (*env)->GetByteArrayRegion(env, bytes, 0, n, f + HEADER + length);
        length += n;
    }
    f[3] = (jbyte) length;
    return newArray(env, f, HEADER + length);
}

static jboolean isFromLock(JNIEnv *env, jbyteArray data, uint8_t id)
{
    jbyte f[HEADER];
    if (data == NULL || (*env)->GetArrayLength(env, data) < HEADER)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, data, 0, HEADER, f);
    return f[0] == 'S' && f[1] == 'L' && f[2] == FROM_LOCK && (uint8_t) f[4] == id;
}

JNIEXPORT jbyteArray NDK(makeCommonKey)(JNIEnv *env, jobject self, jbyteArray mac)
{
    return derive(env, 'C', mac, NULL);
}

JNIEXPORT jbyteArray NDK(makeAppKey)(JNIEnv *env, jobject self, jbyteArray appNumber, jbyteArray doorNumber)
{
    return derive(env, 'A', appNumber, doorNumber);
}

JNIEXPORT jbyteArray NDK(makeDoorKey)(JNIEnv *env, jobject self, jbyteArray appNumber, jbyteArray doorNumber)
{
    return derive(env, 'D', appNumber, doorNumber);
}

JNIEXPORT jbyteArray NDK(makeAppNumber)(JNIEnv *env, jobject self)
{
    jbyte number[8];
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL || fread(number, 1, sizeof number, random) != sizeof number) {
        // no random device: the clock will do for a nonce
        uint64_t h = mix((uint64_t) time(NULL) ^ ((uint64_t) clock() << 20));
        memcpy(number, &h, sizeof number);
    }
    if (random != NULL)
        fclose(random);
    return newArray(env, number, sizeof number);
}

JNIEXPORT jboolean NDK(isHello)(JNIEnv *env, jobject self, jbyteArray data)
{
    return isFromLock(env, data, HELLO);
}

JNIEXPORT jboolean NDK(isStart)(JNIEnv *env, jobject self, jbyteArray data)
{
    return isFromLock(env, data, START);
}

JNIEXPORT jbyteArray NDK(makeWelcome)(JNIEnv *env, jobject self)
{
    return frame(env, WELCOME, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorStatus)(JNIEnv *env, jobject self)
{
    return frame(env, DOOR_STATUS, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorOpen)(JNIEnv *env, jobject self, jbyte duration)
{
    return frame(env, DOOR_OPEN, 1, duration, NULL);
}

JNIEXPORT jbyteArray NDK(doorClose)(JNIEnv *env, jobject self)
{
    return frame(env, DOOR_CLOSE, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorOneTouch)(JNIEnv *env, jobject self, jbyte duration)
{
    return frame(env, ONE_TOUCH, 1, duration, NULL);
}

JNIEXPORT jbyteArray NDK(doorMode)(JNIEnv *env, jobject self)
{
    return frame(env, DOOR_MODE, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(disConnect)(JNIEnv *env, jobject self)
{
    return frame(env, DISCONNECT, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(eKeyRegister)(JNIEnv *env, jobject self, jbyteArray eKey)
{
    return frame(env, EKEY_REGISTER, 0, 0, eKey);
}

JNIEXPORT jbyteArray NDK(eKeyVerify)(JNIEnv *env, jobject self, jbyteArray eKey)
{
    return frame(env, EKEY_VERIFY, 0, 0, eKey);
}

JNIEXPORT jbyteArray NDK(eKeyRenewal)(JNIEnv *env, jobject self, jbyteArray localTime)
{
    return frame(env, EKEY_RENEWAL, 0, 0, localTime);
}

JNIEXPORT jbyteArray NDK(eKeyClear)(JNIEnv *env, jobject self)
{
    return frame(env, EKEY_CLEAR, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorOneTimePasswordSet)(JNIEnv *env, jobject self, jbyteArray passCode)
{
    return frame(env, OTP_SET, 0, 0, passCode);
}

JNIEXPORT jbyteArray NDK(doorOneTimePasswordClear)(JNIEnv *env, jobject self)
{
    return frame(env, OTP_CLEAR, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorOneTimePasswordConfirm)(JNIEnv *env, jobject self)
{
    return frame(env, OTP_CONFIRM, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorPwdSet)(JNIEnv *env, jobject self, jbyteArray password)
{
    return frame(env, PASSWORD_SET, 0, 0, password);
}

JNIEXPORT jbyteArray NDK(doorBanksInfo)(JNIEnv *env, jobject self)
{
    return frame(env, BANKS_INFO, 0, 0, NULL);
}

JNIEXPORT jbyteArray NDK(doorBankPassCodeSet)(JNIEnv *env, jobject self, jbyteArray passCode, jbyte bank)
{
    return frame(env, PASSCODE_SET, 1, bank, passCode);
}

JNIEXPORT jbyteArray NDK(doorBankPassCodeGet)(JNIEnv *env, jobject self, jbyte bank)
{
    return frame(env, PASSCODE_GET, 1, bank, NULL);
}

JNIEXPORT jbyteArray NDK(doorBankPassCodeDel)(JNIEnv *env, jobject self, jbyte bank)
{
    return frame(env, PASSCODE_DEL, 1, bank, NULL);
}

JNIEXPORT jbyteArray NDK(doorBankCardSet)(JNIEnv *env, jobject self, jbyteArray cardUid, jbyte bank)
{
    return frame(env, CARD_SET, 1, bank, cardUid);
}

/* A phone's NFC id is kept in a card bank like a card's id. */
JNIEXPORT jbyteArray NDK(doorBankNFCCardSet)(JNIEnv *env, jobject self, jbyteArray nfcId, jbyte bank)
{
    return frame(env, CARD_SET, 1, bank, nfcId);
}

JNIEXPORT jbyteArray NDK(doorBankCardDel)(JNIEnv *env, jobject self, jbyte bank)
{
    return frame(env, CARD_DEL, 1, bank, NULL);
}

JNIEXPORT jbyteArray NDK(doorDeviceInfoGet)(JNIEnv *env, jobject self)
{
    return frame(env, INFO_GET, 0, 0, NULL);
}

/* The four bytes as ConnectToDevice passes them: authentication, volume, restore lock, relock time. */
JNIEXPORT jbyteArray NDK(doorDeviceInfoSet)(JNIEnv *env, jobject self, jbyte authentication, jbyte volume, jbyte restoreLock, jbyte reLockTime)
{
    jbyte settings[4] = { authentication, volume, restoreLock, reLockTime };
    jbyteArray bytes = newArray(env, settings, 4);
    return frame(env, INFO_SET, 0, 0, bytes);
}

JNIEXPORT jbyteArray NDK(doorTimeSet)(JNIEnv *env, jobject self, jbyteArray date, jbyteArray clock)
{
    jbyte dateTime[6];
    (*env)->GetByteArrayRegion(env, date, 0, 3, dateTime);
    (*env)->GetByteArrayRegion(env, clock, 0, 3, dateTime + 3);
    return frame(env, TIME_SET, 0, 0, newArray(env, dateTime, 6));
}
