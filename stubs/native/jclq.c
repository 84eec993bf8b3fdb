/*
 * Stand-in for the game's native prize library, which is not part of this repository. It
 * implements JniInterface.api_jclq_max_min_prizes for the plainest form of the call:
 *   fileorcode  the matches separated by commas, each the odds of its picked results separated by
 *               slashes, for example "1.85/2.10,1.50,1.72";
 *   ggtype      the parlays as m_1 separated by commas, for example "2_1,3_1";
 *   golds       the stake of one bet.
 * The maximum is the sum, over every parlay and every choice of m matches, of golds times the
 * product of each match's highest odds; the minimum is the smallest such single bet, golds times
 * the product of the lowest odds. The result is "min,max" with two decimals, "" for input that it
 * can't read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MATCHES 64

/* Reads the matches into lowest[] and highest[]; returns their count, or -1. */
static int read_matches(const char *text, double *lowest, double *highest) {
    int count = 0;
    const char *p = text;
    while (*p) {
        if (count == MAX_MATCHES) {
            return -1;
        }
        lowest[count] = 0;
        highest[count] = 0;
        for (;;) {
            char *end;
            double odds = strtod(p, &end);
            if (end == p || odds <= 0) {
                return -1;
            }
            if (highest[count] == 0 || odds < lowest[count]) {
                lowest[count] = odds;
            }
            if (odds > highest[count]) {
                highest[count] = odds;
            }
            p = end;
            if (*p != '/') {
                break;
            }
            p++;
        }
        count++;
        if (*p == ',') {
            p++;
            if (!*p) {
                return -1;
            }
        } else if (*p) {
            return -1;
        }
    }
    return count;
}

static int compare_doubles(const void *a, const void *b) {
    double x = *(const double *) a, y = *(const double *) b;
    return (x > y) - (x < y);
}

/* The sum, over every choice of m of the n values, of their product. */
static double sum_of_products(const double *values, int n, int m) {
    double sums[MAX_MATCHES + 1] = {1};
    for (int i = 0; i < n; i++) {
        for (int k = (i + 1 < m ? i + 1 : m); k > 0; k--) {
            sums[k] += sums[k - 1] * values[i];
        }
    }
    return sums[m];
}

/* Writes "min,max" into out; returns 0, or -1 for input that it can't read. */
static int prizes(const char *matches, const char *parlays, int golds, char *out, size_t size) {
    double lowest[MAX_MATCHES], highest[MAX_MATCHES];
    int n = read_matches(matches, lowest, highest);
    if (n <= 0 || !*parlays) {
        return -1;
    }
    qsort(lowest, n, sizeof(double), compare_doubles);
    double min = -1, max = 0;
    const char *p = parlays;
    while (*p) {
        char *end;
        long m = strtol(p, &end, 10);
        if (end == p || m < 1 || m > n || strncmp(end, "_1", 2) != 0) {
            return -1;
        }
        p = end + 2;
        if (*p == ',') {
            p++;
        } else if (*p) {
            return -1;
        }
        /* The odds are positive, so the smallest product of m matches takes the m lowest. */
        double bet = golds;
        for (int i = 0; i < m; i++) {
            bet *= lowest[i];
        }
        if (min < 0 || bet < min) {
            min = bet;
        }
        max += golds * sum_of_products(highest, n, (int) m);
    }
    snprintf(out, size, "%.2f,%.2f", min, max);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dalnetro_app_JniInterface_api_1jclq_1max_1min_1prizes(
        JNIEnv *env, jclass clazz, jstring fileorcode, jstring ggtype, jint golds, jstring unused) {
    char out[128] = "";
    if (fileorcode != NULL && ggtype != NULL) {
        const char *matches = (*env)->GetStringUTFChars(env, fileorcode, NULL);
        const char *parlays = (*env)->GetStringUTFChars(env, ggtype, NULL);
        if (prizes(matches, parlays, golds, out, sizeof out) != 0) {
            out[0] = '\0';
        }
        (*env)->ReleaseStringUTFChars(env, fileorcode, matches);
        (*env)->ReleaseStringUTFChars(env, ggtype, parlays);
    }
    return (*env)->NewStringUTF(env, out);
}
