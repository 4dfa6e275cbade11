/*
 * Builds a Hikari connection pool, a Hibernate property set and a Hibernate transaction manager
 * from configuration keys. Each key is looked up under the optional prefix cfgNamePrefix. The
 * typed getters fall back to the bare key and then to a default. The four connection credentials
 * instead go through getDBConfig, which reads them through ConfigAESTools with a key from
 * db.encrypt.key when one is set. getDataSource and getDBProperties store what they read in the
 * protected fields, and getTransactionManager reads txTimeout from there, so getDataSource must
 * run first for the configured timeout to apply.
 */
package com.common.draft.config;

import com.google.common.base.Strings;
import com.zaxxer.hikari.HikariDataSource;

import common.config.tools.config.ConfigAESTools;
import common.config.tools.config.ConfigTools3;

import java.sql.Connection;
import java.util.Objects;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class AbstractConfig {
    private final Logger logger = LoggerFactory.getLogger(AbstractConfig.class);

    /**
     * 配置项前缀
     */
    protected String cfgNamePrefix = "";

    /**
     * Filled in by getDataSource and getDBProperties as they read configuration; until then they
     * hold Java defaults.
     */
    protected String driverClassName;
    protected String dialect;
    protected String validationQuery;
    protected String hbm2ddlAuto;
    protected boolean showSql;
    protected boolean generateStatistics;
    protected int maxActive;
    protected int minIdle;
    protected long idleTimeout;
    protected int txTimeout;

    public AbstractConfig(){
        cfgNamePrefix = "";
    }

    /**
     * A prefix such as order makes keys read as order.db.host, order.db.dialect and so on.
     */
    public AbstractConfig(String dbConfigName) {
        this.cfgNamePrefix = dbConfigName;
    }

    /**
     * Only host, dbInst, username and password are required. They are read only under the prefixed
     * key, with no fallback to the bare key. The decryption key is read through getStringConfig,
     * so a bare db.encrypt.key also applies to a prefixed database.
     */
    public DataSource getDataSource() {
        //读取解密key
        String decryptKey = getStringConfig("db.encrypt.key", "");
        // database
        String host = getDBConfig("db.host", decryptKey);
        String dbInst = getDBConfig("db.dbInst", decryptKey);
        String username = getDBConfig("db.username", decryptKey);
        String password = getDBConfig("db.password", decryptKey);

        // 没有合适的配置，抛出异常
        if (Strings.isNullOrEmpty(host) || Strings.isNullOrEmpty(dbInst) || Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
            throw new IllegalArgumentException(String.format("Database[%s] does not have the proper configuration", cfgNamePrefix));
        }
        // The default template requires an encrypted connection.
        String jdbcTpl = getStringConfig("db.jdbc.tpl", "jdbc:mysql://%s/%s?useUnicode=true&characterEncoding=utf8&autoReconnect=true&sslMode=REQUIRED&serverTimezone=Asia/Shanghai");
        String dbUrl = String.format(jdbcTpl, host, dbInst);
        driverClassName = getStringConfig("db.driverClassName", "com.mysql.jdbc.Driver");
        validationQuery = getStringConfig("db.validationQuery", "SELECT 1");
        maxActive = getIntConfig("db.pool.maxActive", 50);
        minIdle = getIntConfig("db.pool.minIdle", 10);
        // The int widens to a long in milliseconds, as Hikari counts it, so the default 60000 is
        // one minute.
        idleTimeout = getIntConfig("db.pool.IdleTimeout", 60000);
        txTimeout = getIntConfig("db.txTimeout", 1800);
        HikariDataSource datasource = new HikariDataSource();
        // With no prefix, the pool is named hikari-pool- with nothing after the dash.
        datasource.setPoolName(String.format("hikari-pool-%s", Strings.nullToEmpty(cfgNamePrefix)));
        datasource.setJdbcUrl(dbUrl);
        datasource.setUsername(username);
        datasource.setPassword(password);
        datasource.setIdleTimeout(idleTimeout);
        datasource.setDriverClassName(driverClassName);
        // Hikari runs this statement once on each new connection, not as a check each time a
        // connection is borrowed.
        datasource.setConnectionInitSql(validationQuery);
        datasource.setMinimumIdle(minIdle);
        datasource.setMaximumPoolSize(maxActive);
        printHikariProperties(datasource);
        return datasource;
    }

    /**
     * Each call re-reads the four configurable Hibernate settings and stores them in the fields;
     * the other entries are fixed. Values are stored as their Java types, such as Boolean and
     * Integer, not as strings.
     */
    public Properties getDBProperties(){
        Properties props = new Properties();
        dialect = getStringConfig("db.dialect", "org.hibernate.dialect.MySQL55Dialect");
        hbm2ddlAuto = getStringConfig("db.hbm2ddlAuto", "update");
        showSql = getBoolConfig("db.showSql", false);
        generateStatistics = getBoolConfig("db.generateStatistics", false);
        props.put("hibernate.dialect", dialect);
        props.put("hibernate.show_sql", showSql);
        props.put("hibernate.format_sql", false);
        props.put("hibernate.generate_statistics", generateStatistics);
        props.put("hibernate.hbm2ddl.auto", hbm2ddlAuto);
        props.put("hibernate.connection.isolation", Connection.TRANSACTION_READ_COMMITTED);
        props.put("hibernate.use_sql_comments", true);
        props.put("hibernate.cache.use_second_level_cache", false);
        props.put("hibernate.cache.use_query_cache", false);
        props.put("hibernate.connection.CharSet", "utf8");
        props.put("hibernate.connection.characterEncoding", "utf8");
        props.put("hibernate.connection.useUnicode", true);
        props.put("hibernate.autoReconnect", true);
        printHibernateProperties(props);
        return props;
    }

    /**
     * txTimeout becomes the default timeout, in seconds, for transactions that set none;
     * db.txTimeout defaults to 1800.
     */
    public PlatformTransactionManager getTransactionManager(SessionFactory sessionFactory) {
        HibernateTransactionManager transactionManager = new HibernateTransactionManager(sessionFactory);
        transactionManager.setDefaultTimeout(txTimeout);
        return transactionManager;
    }

    /**
     * 打印日志
     *
     * @param datasource HikariDataSource类型
     */
    private void printHikariProperties(HikariDataSource datasource) {
        if (Objects.isNull(datasource)) {
            return;
        }
        // The password is not logged. Catalog, connection timeout and validation timeout are not
        // set above, so the pool's own values show for them.
        logger.info("[{}]PoolName=[{}]", "Hikari", datasource.getPoolName());
        logger.info("[{}]JdbcUrl=[{}]", "Hikari", datasource.getJdbcUrl());
        logger.info("[{}]Username=[{}]", "Hikari", datasource.getUsername());
        logger.info("[{}]IdleTimeout=[{}]", "Hikari", datasource.getIdleTimeout());
        logger.info("[{}]DriverClassName=[{}]", "Hikari", datasource.getDriverClassName());
        logger.info("[{}]ConnectionInitSql=[{}]", "Hikari", datasource.getConnectionInitSql());
        logger.info("[{}]MinimumIdle=[{}]", "Hikari", datasource.getMinimumIdle());
        logger.info("[{}]MaximumPoolSize=[{}]", "Hikari", datasource.getMaximumPoolSize());
        logger.info("[{}]Catalog=[{}]", "Hikari", datasource.getCatalog());
        logger.info("[{}]ConnectionTimeout=[{}]", "Hikari", datasource.getConnectionTimeout());
        logger.info("[{}]ValidationTimeout=[{}]", "Hikari", datasource.getValidationTimeout());
    }

    private void printHibernateProperties(Properties props) {
        if(Objects.isNull(props)){
            return;
        }
        props.forEach((k,v)->logger.info("[{}]{}=[{}]", "hibernate", k,v));
    }

    /**
     * Reads only the prefixed key, with no fallback or default. With a non-empty cryptKey the
     * value comes from ConfigAESTools.getAESString with that key; otherwise it is read as plain
     * text.
     */
    public String getDBConfig(String configKey, String cryptKey) {
        String configItem = buildConfigKey(cfgNamePrefix, configKey);
        if (Strings.isNullOrEmpty(cryptKey)) {
            return ConfigTools3.getString(configItem);
        } else {
            return ConfigAESTools.getAESString(configItem, cryptKey);
        }
    }

    /**
     * Example: prefix order and item db.host give order.db.host; a null or empty prefix leaves the
     * item unchanged.
     */
    private String buildConfigKey(String configName, String configItem) {
        if (Strings.isNullOrEmpty(configName)) {
            return configItem;
        } else {
            return String.format("%s.%s", configName, configItem);
        }
    }

    /**
     * Lookup order: the prefixed key, then the bare key if a prefix is set, then defaultValue. An
     * empty string counts as missing at each step, so a key set to empty still falls through.
     */
    protected String getStringConfig(String configItem, String defaultValue) {
        String key = buildConfigKey(cfgNamePrefix, configItem);
        String value = ConfigTools3.getString(key);
        if (Strings.isNullOrEmpty(value) && !Strings.isNullOrEmpty(cfgNamePrefix)) {
            value = ConfigTools3.getString(configItem);
        }

        if (Strings.isNullOrEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Uses the same fallback as getStringConfig, but only null counts as missing, so any Integer
     * found under the prefixed key wins.
     */
    protected int getIntConfig(String configItem, int defaultValue) {
        String key = buildConfigKey(cfgNamePrefix, configItem);
        Integer value = ConfigTools3.getInt(key);
        if (Objects.isNull(value) && !Strings.isNullOrEmpty(cfgNamePrefix)) {
            value = ConfigTools3.getInt(configItem);
        }

        if (Objects.nonNull(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean version of the same fallback; defaultValue is unboxed on return, so it must not be
     * null.
     */
    protected boolean getBoolConfig(String configItem, Boolean defaultValue) {
        String key = buildConfigKey(cfgNamePrefix, configItem);
        Boolean value = ConfigTools3.getBoolean(key);
        if (Objects.isNull(value) && !Strings.isNullOrEmpty(cfgNamePrefix)) {
            value = ConfigTools3.getBoolean(configItem);
        }

        if (Objects.nonNull(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }
}
