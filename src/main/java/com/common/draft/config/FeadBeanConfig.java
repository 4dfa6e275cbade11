package com.common.draft.config;

import com.common.draft.FeadData;
import com.common.draft.FeadDataImpl;
import com.common.draft.FeadTableManager;
import com.common.draft.dao.FeadDao;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The library's Spring configuration: a caller builds its context from it and calls FeadData inside
 * its own transactions (the transaction manager comes from FeadDbConfig).
 */
@Configuration
@Import(FeadDbConfig.class)
public class FeadBeanConfig {

    @Bean
    public FeadDao feadDao(SessionFactory sessionFactory) {
        return new FeadDao(sessionFactory);
    }

    @Bean
    public FeadTableManager feadTableManager(SessionFactory sessionFactory) {
        // Mappings are read once, when this bean is created, so later mapping changes are not
        // seen.
        return new FeadTableManager(sessionFactory);
    }

    @Bean
    public FeadData feadData() {
        return new FeadDataImpl();
    }
}
