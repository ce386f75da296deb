/*
 * Lowercase file extensions without leading dots, kept as separate lists for video and audio
 * formats.
 */
package app.attachments.dialog

val videoExtensions = listOf("mp4", "m4p", "m4v", "m4a", "m4b", "mov", "f4v", "3gp",
    "ogg", "wmv", "webm", "flv", "avi", "mkv", "yuv", "amv", "mpg", "mpeg", "m4v", "svi",
    "3g2", "mxf", "roq", "nsv"
)

val audioExtensions = listOf("aa", "aac", "aax", "aiff", "alac", "au", "ape", "awb", "dvf",
    "flac", "mmf", "mp3", "mpc", "nsf", "raw", "sln", "tta", "voc", "vox", "wav", "wma", "wv",
    "8svx"
)
