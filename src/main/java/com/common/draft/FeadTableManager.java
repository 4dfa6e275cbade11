/*
 * Builds a lookup from each Hibernate-mapped entity class to its table name and identifier
 * property, once, when the object is constructed. For classes that extend FeadBase, it also builds
 * a sample instance and stores the data type, category type and master data that the instance
 * reports. After the constructor finishes, the map is only read. Every getter goes through info,
 * which returns one shared UNKNOWN entry for any class that is not a key.
 */
package com.common.draft;

import com.common.draft.model.DataType;
import com.common.draft.model.MasterData;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;

/**
 * 实体类与表的映射信息: table name and primary-key property from Hibernate's mapping, and for a
 * FeadBase class the data type, category type and master data of an instance made with its no-arg
 * constructor. A class that is not mapped gives null, and an empty table name.
 */
public class FeadTableManager {

    /**
     * This one instance is returned for every unknown class and is never written, so its defaults
     * are what all unmapped classes see.
     */
    private static final TableInfo UNKNOWN = new TableInfo();
    /**
     * Keyed by the exact mapped class, so a subclass that Hibernate does not map on its own gets
     * UNKNOWN.
     */
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    public FeadTableManager(SessionFactory sessionFactory) {
        // Unwrapping to SessionFactoryImplementor exposes the metamodel, and each entity persister
        // is visited once.
        for (EntityPersister persister : sessionFactory.unwrap(SessionFactoryImplementor.class).getMetamodel().entityPersisters().values()) {
            Class<?> zClass = persister.getMappedClass();
            TableInfo info = new TableInfo();
            // The cast requires every persister to be an AbstractEntityPersister; any other kind
            // throws ClassCastException while the bean is being built.
            info.tableName = ((AbstractEntityPersister) persister).getTableName();
            info.primaryKey = persister.getIdentifierPropertyName();
            if (FeadBase.class.isAssignableFrom(zClass)) {
                // A sample is built only to read what the class reports, so its no-arg constructor
                // runs once per FeadBase entity at startup.
                FeadBase sample = newInstance(zClass);
                info.dataType = sample.dataType();
                info.categoryType = sample.categoryType();
                info.masterData = sample.getMasterData();
            }
            tables.put(zClass, info);
        }
    }

    private static FeadBase newInstance(Class<?> zClass) {
        try {
            Constructor<?> constructor = zClass.getDeclaredConstructor();
            // Making the constructor accessible lets a private or protected no-arg constructor be
            // used as well.
            constructor.setAccessible(true);
            return (FeadBase) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor stops construction of the whole manager, not just
            // the lookup for this class.
            throw new FeadException("entity without a no-arg constructor: " + zClass.getName(), e);
        }
    }

    public String getMappingTableName(Class zClass) {
        return info(zClass).tableName;
    }

    public String getMappingPrimaryKey(Class zClass) {
        return info(zClass).primaryKey;
    }

    public DataType getClassDataType(Class zClass) {
        return info(zClass).dataType;
    }

    public Integer getCategoryType(Class zClass) {
        return info(zClass).categoryType;
    }

    public MasterData getMasterDataByClassType(Class zClass) {
        return info(zClass).masterData;
    }

    private TableInfo info(Class zClass) {
        return tables.getOrDefault(zClass, UNKNOWN);
    }

    private static class TableInfo {
        /**
         * Starts as an empty string rather than null, so UNKNOWN reports an empty table name; the
         * other fields stay null.
         */
        private String tableName = "";
        private String primaryKey;
        private DataType dataType;
        private Integer categoryType;
        private MasterData masterData;
    }
}
