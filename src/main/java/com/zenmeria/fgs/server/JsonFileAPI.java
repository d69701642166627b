/*
 * Fetches two static JSON files, version info and the app init config. They are parsed straight
 * into Version and AppInitConfig, without the Result wrapper.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.AppInitConfig;
import com.zenmeria.fgs.server.model.Version;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Both paths begin with "/", so Retrofit resolves them from the host root and ignores any path
 * segment in the base URL.
 */
public interface JsonFileAPI {

    /**
     * 檢查版本信息
     *
     * @return
     */
    @GET("/version/fgs_app_version.json")
    public Call<Version> checkVersion();

    /**
     * app初始化配置
     *
     * @return
     */
    @GET("/config/app_init_config.json")
    public Call<AppInitConfig> getAppInitConfig();

}
