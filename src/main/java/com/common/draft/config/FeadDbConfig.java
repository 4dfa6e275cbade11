package com.common.draft.config;

import org.springframework.context.annotation.Configuration;

/**
 * 数据库底层配置
 */
@Configuration
public class FeadDbConfig {
}
