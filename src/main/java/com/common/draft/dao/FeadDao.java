/*
 * Runs HQL against FeadLogDdo using the session that BaseDao supplies. Every category-scoped
 * method goes through categoryQuery, which builds the where clause for category type and value,
 * adds a table filter only when a table name is given, and binds the parameters. The paged query
 * pairs one page of rows with a separate countDraftLog over the same filter. All row lists are
 * ordered by draftId.
 */
package com.common.draft.dao;

import com.common.draft.model.CurdType;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.ddo.FeadLogDdo;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

/**
 * 草稿日志(fead_data)的增删查改. A null table name stands for every table of the category.
 */
public class FeadDao extends BaseDao {

    public FeadDao(SessionFactory sessionFactory) {
        super(sessionFactory);
    }

    /**
     * 查询一条记录的草稿日志, null when it has none
     */
    public FeadLogDdo queryDraftLog(String tableName, long primaryValue) {
        // Ordering by draftId and capping at one row returns the lowest draftId when a record has
        // several logs, so uniqueResult never sees more than one row.
        return getSession()
                .createQuery("from FeadLogDdo where tableName = :tableName and primaryValue = :primaryValue order by draftId", FeadLogDdo.class)
                .setParameter("tableName", tableName)
                .setParameter("primaryValue", primaryValue)
                .setMaxResults(1)
                .uniqueResult();
    }

    /**
     * 分页查询分类的草稿日志, pages from 1
     */
    public FeadPageDo<FeadLogDdo> queryDraftLog(int categoryType, long categoryValue, String tableName, int pageIndex, int pageSize) {
        // The offset is (pageIndex - 1) * pageSize; for example, page 3 with size 10 skips 20 rows
        // and returns up to 10.
        List<FeadLogDdo> logs = categoryQuery("from FeadLogDdo", categoryType, categoryValue, tableName, " order by draftId")
                .setFirstResult((pageIndex - 1) * pageSize)
                .setMaxResults(pageSize)
                .getResultList();
        // The total comes from a separate count query with the same filter, so it counts every
        // matching log, not just this page.
        return new FeadPageDo<>(logs, pageIndex, pageSize, countDraftLog(categoryType, categoryValue, tableName));
    }

    /**
     * 按操作类型查询分类的草稿日志
     */
    public List<FeadLogDdo> queryDraftLog(int categoryType, long categoryValue, String tableName, CurdType curdType) {
        // Curd types are stored as enum ordinals, so reordering CurdType would change which stored
        // logs this matches.
        return categoryQuery("from FeadLogDdo", categoryType, categoryValue, tableName, " and curdType = :curdType order by draftId")
                .setParameter("curdType", curdType.ordinal())
                .getResultList();
    }

    public List<FeadLogDdo> queryDraftLogByTable(int categoryType, long categoryValue, String tableName) {
        return categoryQuery("from FeadLogDdo", categoryType, categoryValue, tableName, " order by draftId").getResultList();
    }

    public void updateDraftLog(FeadLogDdo feadLogDdo) {
        update(feadLogDdo);
    }

    public void deleteDraftLog(FeadLogDdo feadLogDdo) {
        delete(feadLogDdo);
    }

    public long countDraftLog(int categoryType, long categoryValue, String tableName) {
        // HQL count(*) yields a Long, hence the cast; the empty tail adds no ordering.
        return (Long) categoryQuery("select count(*) from FeadLogDdo", categoryType, categoryValue, tableName, "").getSingleResult();
    }

    /**
     * 删除分类的草稿日志
     */
    public void clearDraftLog(int categoryType, long categoryValue, String tableName) {
        // This is a bulk HQL delete, which goes straight to the database and does not change
        // FeadLogDdo instances already loaded in the session.
        categoryQuery("delete from FeadLogDdo", categoryType, categoryValue, tableName, "").executeUpdate();
    }

    /**
     * 删除分类的草稿日志, 保留排除表的日志
     */
    public void clearDraftLogWithExclude(int categoryType, long categoryValue, List<String> excludedTableNames) {
        // A null or empty exclude list falls back to clearing the whole category, which also
        // avoids binding an empty list to "not in".
        if (excludedTableNames == null || excludedTableNames.isEmpty()) {
            clearDraftLog(categoryType, categoryValue, null);
            return;
        }
        categoryQuery("delete from FeadLogDdo", categoryType, categoryValue, null, " and tableName not in (:excluded)")
                .setParameterList("excluded", excludedTableNames)
                .executeUpdate();
    }

    /**
     * The where clause sits between head and tail, so the tail must be empty or start with " and"
     * or " order by". For example, head "delete from FeadLogDdo", a table name and an empty tail
     * give "delete from FeadLogDdo where categoryType = :categoryType and categoryValue =
     * :categoryValue and tableName = :tableName".
     */
    private Query categoryQuery(String head, int categoryType, long categoryValue, String tableName, String tail) {
        String hql = head + " where categoryType = :categoryType and categoryValue = :categoryValue"
                + (tableName == null ? "" : " and tableName = :tableName") + tail;
        Query query = getSession().createQuery(hql)
                .setParameter("categoryType", categoryType)
                .setParameter("categoryValue", categoryValue);
        // tableName is bound only when the clause names it, because Hibernate rejects a parameter
        // that the query does not declare.
        return tableName == null ? query : query.setParameter("tableName", tableName);
    }
}
