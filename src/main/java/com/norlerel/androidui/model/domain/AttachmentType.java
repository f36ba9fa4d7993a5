/*
 * Lists the attachment kinds: animated images, photos, audio, video, files and vCards.
 */
package com.norlerel.androidui.model.domain;

public enum AttachmentType {
    AnimatedImage, Photo, Audio, Video, File, VCard
}
