/*
 * Callbacks a screen implements to toggle a loading state and to receive the social media list or
 * an error message.
 */
package com.lanletia.interfaces;

import com.lanletia.models.SocialMedia;

import java.util.List;

/**
 * The screen SocialMediaPresenter reports to.
 */
public interface SocialMediaView {
    void onShowSocialMediaLoading();

    void onHideSocialMediaLoading();

    void onGetSocialMedia(List<SocialMedia> socialMediaList);

    void onSocialMediaError(String message);
}
