/* Stand-in for the native AAC decoder library "decoder_aac" that
 * com.melnodex.media.NativeAACDecoder loads. It walks the file's AAC ADTS frames
 * for the sample rate, channels, length, duration and position, and returns
 * silence (zeros) for the samples instead of decoding them. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_HANDLES 16
#define SAMPLES_PER_FRAME 1024

typedef struct {
	FILE *file;
	int samplerate;
	int channels;
	long frames;      /* frames known so far */
	long bytes;       /* bytes of the known frames */
	long offset;      /* file offset of the next frame */
	long read;        /* frames read */
	int finished;     /* the last read found no whole frame */
} Decoder;

static Decoder decoders[MAX_HANDLES];
static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
		22050, 16000, 12000, 11025, 8000, 7350 };

/* Reads the ADTS header at offset; returns the frame length, or 0 when no
 * whole frame is there (end of the data so far, or not ADTS). */
static int frame_at(Decoder *d, long offset, int *rate, int *channels) {
	unsigned char h[7];
	if (fseek(d->file, offset, SEEK_SET) != 0 || fread(h, 1, 7, d->file) != 7)
		return 0;
	if (h[0] != 0xFF || (h[1] & 0xF6) != 0xF0)
		return 0;
	int index = (h[2] >> 2) & 0x0F;
	int length = ((h[3] & 0x03) << 11) | (h[4] << 3) | (h[5] >> 5);
	if (index > 12 || length < 7)
		return 0;
	if (fseek(d->file, offset + length - 1, SEEK_SET) != 0 || fgetc(d->file) == EOF)
		return 0;
	if (rate)
		*rate = rates[index];
	if (channels)
		*channels = ((h[2] & 0x01) << 2) | (h[3] >> 6);
	return length;
}

static Decoder *get(jint handle) {
	if (handle < 0 || handle >= MAX_HANDLES || decoders[handle].file == NULL)
		return NULL;
	return &decoders[handle];
}

static long position_ms(Decoder *d, long frames) {
	return d->samplerate ? frames * SAMPLES_PER_FRAME * 1000L / d->samplerate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_openFile(JNIEnv *env, jobject obj, jstring path) {
	int h;
	for (h = 0; h < MAX_HANDLES && decoders[h].file != NULL; h++)
		;
	if (h == MAX_HANDLES)
		return -1;
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f == NULL)
		return -1;
	Decoder *d = &decoders[h];
	memset(d, 0, sizeof(Decoder));
	d->file = f;
	if (frame_at(d, 0, &d->samplerate, &d->channels) == 0) {
		fclose(f);
		d->file = NULL;
		return -1;
	}
	long offset = 0;
	int length;
	while ((length = frame_at(d, offset, NULL, NULL)) > 0) {
		offset += length;
		d->frames++;
	}
	d->bytes = offset;
	return h;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getChannelNum(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	return d ? d->channels : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getBitrate(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	long ms = d ? position_ms(d, d->frames) : 0;
	return ms ? (jint) (d->bytes * 8 / ms) : 0; /* kbit/s */
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getSamplerate(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	return d ? d->samplerate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getDuration(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	return d ? (jint) (position_ms(d, d->frames) / 1000) : 0; /* seconds */
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getCurrentPosition(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	return d ? (jint) position_ms(d, d->read) : 0; /* ms */
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_seekTo(JNIEnv *env, jobject obj, jint handle, jint ms) {
	Decoder *d = get(handle);
	if (d == NULL)
		return -1;
	long target = (long) ms * d->samplerate / (SAMPLES_PER_FRAME * 1000L);
	long offset = 0, frames = 0;
	int length;
	while (frames < target && (length = frame_at(d, offset, NULL, NULL)) > 0) {
		offset += length;
		frames++;
	}
	d->offset = offset;
	d->read = frames;
	d->finished = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_getSamplePerFrame(JNIEnv *env, jobject obj, jint handle) {
	return SAMPLES_PER_FRAME;
}

JNIEXPORT void JNICALL Java_com_melnodex_media_NativeAACDecoder_closeFile(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	if (d != NULL) {
		fclose(d->file);
		d->file = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_isReadFinished(JNIEnv *env, jobject obj, jint handle) {
	Decoder *d = get(handle);
	return d == NULL || d->finished;
}

/* Fills the buffer with the silence of as many whole frames as fit; returns the
 * number of samples. A file that is still growing is read on from where it was. */
JNIEXPORT jint JNICALL Java_com_melnodex_media_NativeAACDecoder_readSamples(JNIEnv *env, jobject obj, jint handle, jshortArray buffer, jint len) {
	Decoder *d = get(handle);
	if (d == NULL)
		return 0;
	int per_frame = SAMPLES_PER_FRAME * (d->channels ? d->channels : 1);
	int count = 0;
	jshort zeros[SAMPLES_PER_FRAME * 8];
	memset(zeros, 0, sizeof(zeros));
	while (count + per_frame <= len && per_frame <= SAMPLES_PER_FRAME * 8) {
		int length = frame_at(d, d->offset, NULL, NULL);
		if (length == 0) {
			d->finished = 1;
			break;
		}
		d->offset += length;
		d->read++;
		if (d->read > d->frames) {
			d->frames = d->read;
			d->bytes = d->offset;
		}
		(*env)->SetShortArrayRegion(env, buffer, count, per_frame, zeros);
		count += per_frame;
	}
	if (count > 0)
		d->finished = 0;
	return count;
}
