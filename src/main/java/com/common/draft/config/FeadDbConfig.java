/*
 * Registers a data source, a Hibernate session factory and a transaction manager as Spring beans,
 * each built by the inherited AbstractConfig methods with no key prefix. Spring wires them in
 * sequence, passing each bean into the next as a parameter.
 */
package com.common.draft.config;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 数据库底层配置
 */
@Configuration
public class FeadDbConfig extends AbstractConfig {

    @Bean
    public DataSource feadDataSource() {
        return getDataSource();
    }

    /**
     * Maps the library's own ddo package and the caller's entity packages, named comma-separated by
     * the setting db.packagesToScan.
     */
    @Bean
    public LocalSessionFactoryBean feadSessionFactory(DataSource feadDataSource) {
        // Example: " com.a, ,com.b" gives com.common.draft.model.ddo, com.a and com.b, with blank
        // entries dropped; if the setting is unset, only the ddo package remains.
        List<String> packages = new ArrayList<>();
        packages.add("com.common.draft.model.ddo");
        for (String name : getStringConfig("db.packagesToScan", "").split(",")) {
            if (!name.trim().isEmpty()) {
                packages.add(name.trim());
            }
        }
        LocalSessionFactoryBean factoryBean = new LocalSessionFactoryBean();
        factoryBean.setDataSource(feadDataSource);
        factoryBean.setPackagesToScan(packages.toArray(new String[0]));
        factoryBean.setHibernateProperties(getDBProperties());
        return factoryBean;
    }

    @Bean
    public PlatformTransactionManager feadTransactionManager(SessionFactory feadSessionFactory) {
        // feadSessionFactory depends on feadDataSource, so getDataSource has already loaded
        // txTimeout by the time this runs.
        return getTransactionManager(feadSessionFactory);
    }
}
