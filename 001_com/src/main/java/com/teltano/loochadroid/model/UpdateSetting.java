package com.teltano.loochadroid.model;

/**
 * When the server last changed each kind of shared data, as UpdateSettingManager keeps it per
 * user: a screen reloads its copy when the time here is newer than the one it loaded.
 */
public class UpdateSetting {
    public long emojiUpdateTime;
    public long themeTagUpdateTime;
    public long splashPageUpdateTime;
    public long officialUpdateTime;
}
