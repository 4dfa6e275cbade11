/*
 * Tests AbstractConfig, which builds a Hikari data source, a Hibernate transaction manager and
 * Hibernate properties from settings read under a name prefix. Each test writes its settings as
 * JVM system properties through set, which records each key so that clearSettings removes them
 * after the test and later tests see only config.properties. The tests expect a prefixed key to
 * win over the bare key, and the bare key to win over a built-in default. Credentials encrypted by
 * the local encrypt helper are expected to be decrypted with the prefix's encrypt key.
 */
package com.common.draft.config;

import com.common.draft.FeadTestBase;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Test;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: database settings read by AbstractConfig.
 */
public class AbstractConfigTest extends FeadTestBase {
    /**
     * Holds the keys the current test has set, each of which clearSettings removes afterwards.
     */
    private final List<String> keys = new ArrayList<>();

    private void set(String key, String value) {
        System.setProperty(key, value);
        keys.add(key);
    }

    @After
    public void clearSettings() {
        keys.forEach(System::clearProperty);
    }

    private static HibernateTransactionManager transactionManager(AbstractConfig config) {
        // The manager is built over the shared context's SessionFactory, so only its timeout
        // setting is under test.
        return (HibernateTransactionManager) config.getTransactionManager(context.getBean(SessionFactory.class));
    }

    @Test
    public void libraryContextTakesDataSourceAndTransactionManagerFromSettings() {
        HikariDataSource dataSource = (HikariDataSource) context.getBean(DataSource.class);
        // These values come from config.properties, because no test property is set yet when the
        // shared context is built.
        assertTrue(dataSource.getJdbcUrl().startsWith("jdbc:mysql://127.0.0.1:3306/fead_test?"));
        assertEquals("fead", dataSource.getUsername());
        assertEquals(50, dataSource.getMaximumPoolSize());
        assertEquals(1800, ((HibernateTransactionManager) context.getBean(PlatformTransactionManager.class)).getDefaultTimeout());
    }

    @Test
    public void missingConnectionSettingIsRefused() {
        set("missing.db.host", "localhost:3306");
        // An empty anonymous subclass is enough to build a config for the prefix; with only the
        // host set, getDataSource is expected to refuse.
        AbstractConfig config = new AbstractConfig("missing") {
        };
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, config::getDataSource);
        assertEquals("Database[missing] does not have the proper configuration", error.getMessage());
    }

    @Test
    public void prefixedSettingComesBeforeBareKeyAndDefault() {
        // Each connection setting's value is its own key name, so the JDBC URL check below shows
        // which setting landed in which part.
        for (String key : Arrays.asList("db.host", "db.dbInst", "db.username", "db.password")) {
            set("p." + key, key);
        }
        set("p.db.pool.maxActive", "3");
        set("db.pool.maxActive", "7");
        set("db.pool.minIdle", "2");
        set("p.db.txTimeout", "42");
        set("db.showSql", "true");
        set("db.jdbc.tpl", "");
        // Expected resolution: maxActive takes the prefixed 3 over the bare 7, minIdle and showSql
        // fall back to their bare keys, and txTimeout uses the prefixed 42.
        AbstractConfig config = new AbstractConfig("p") {
        };
        // try-with-resources closes the Hikari pool, which would otherwise stay open after the
        // test.
        try (HikariDataSource dataSource = (HikariDataSource) config.getDataSource()) {
            assertTrue(dataSource.getJdbcUrl().startsWith("jdbc:mysql://db.host/db.dbInst?"));
            // With db.jdbc.tpl set to empty, the URL is still expected to carry sslMode=REQUIRED
            // among its parameters.
            assertTrue(dataSource.getJdbcUrl().contains("&sslMode=REQUIRED&"));
            assertEquals(3, dataSource.getMaximumPoolSize());
            assertEquals(2, dataSource.getMinimumIdle());
            // No idle-timeout key is set, so 60000 is the default.
            assertEquals(60000, dataSource.getIdleTimeout());
        }
        assertEquals(42, transactionManager(config).getDefaultTimeout());
        Properties props = config.getDBProperties();
        // show_sql is expected as a Boolean rather than the string "true", since assertEquals
        // compares it with boxed true.
        assertEquals(true, props.get("hibernate.show_sql"));
        // hbm2ddl.auto and the dialect have no setting here, so these values are the defaults.
        assertEquals("update", props.get("hibernate.hbm2ddl.auto"));
        assertEquals("org.hibernate.dialect.MySQL55Dialect", props.get("hibernate.dialect"));
    }

    @Test
    public void credentialsAreDecryptedWithTheEncryptKey() throws GeneralSecurityException {
        set("e.db.encrypt.key", "secret");
        // Each credential is stored as the cipher text of its key name plus "-plain", so the plain
        // values checked below show that each setting was decrypted.
        for (String key : Arrays.asList("db.host", "db.dbInst", "db.username", "db.password")) {
            set("e." + key, encrypt(key + "-plain", "secret"));
        }
        AbstractConfig config = new AbstractConfig("e") {
        };
        try (HikariDataSource dataSource = (HikariDataSource) config.getDataSource()) {
            assertEquals("db.username-plain", dataSource.getUsername());
            assertEquals("db.password-plain", dataSource.getPassword());
        }
    }

    private static String encrypt(String text, String key) throws GeneralSecurityException {
        // The key is derived as in ConfigAESTools.getAESString, which decrypts with the same
        // steps: SHA-256 over the key's UTF-8 bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf cuts the 32-byte digest to 16 bytes, which selects AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        // The cipher text is returned in standard Base64, the form the config reader decodes.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
