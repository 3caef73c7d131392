package com.talrovex.zuul.application.service;

import com.talrovex.application.client.ao.ApplicationProperties;

/**
 * 应用路由服务
 */
public interface ApplicationRoutesService {

    /**
     * 添加路由配置
     * @param applicationProperties 应用属性
     */
    void addRoute(ApplicationProperties applicationProperties);

    /**
     * 删除路由配置
     * @param routeId 路由的id
     */
    void deleteRoute(String routeId);

    /**
     * Builds a route from the properties and registers it without publishing a refresh; call
     * applyRoutes afterwards.
     */
    void mappingRoute(ApplicationProperties applicationProperties);

    /**
     * 应用路由
     */
    void applyRoutes();

    /**
     * 清除全部路由
     */
    void clearRoutes();

}
