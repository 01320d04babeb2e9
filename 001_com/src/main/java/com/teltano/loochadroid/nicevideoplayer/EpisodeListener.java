/*
 * Callbacks for playing, advancing to or reloading episodes identified by a cid-array string,
 * choosing a definition, and caching episode lists.
 */
package com.teltano.loochadroid.nicevideoplayer;

import com.teltano.loochadroid.model.server.campus.EpisodeInfo;

import java.util.List;

public interface EpisodeListener {

    void playEpisode(String cidArray);

    void playNextEpisode(String cidArray);

    void selectedDefinition(String selectedDefinition);

    void setCacheQuality(String definition);

    void cacheEpisodes(List<EpisodeInfo> episodes);

    void playReloadEpisode(String cidArray);
}
