/*
 * Gives subclasses generic create, update, delete and query operations over Hibernate, all run in
 * the session bound to the current context. A query is described by a FeadConditionDo holding AND
 * units and OR units. genPredicate turns these into a JPA Criteria predicate, with FeadComparator
 * building each term. Alternatively, genHqlQuery and setParameters turn them into an HQL string
 * with numbered parameters, and these two must number units the same way. Batch writes flush and
 * clear the session at a configured interval.
 */
package com.common.draft.dao;

import com.common.draft.FeadComparator;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadConditionUnitDo;
import com.common.draft.model.FeadSort;
import com.common.draft.utils.FeadUtil;

import common.config.tools.config.ConfigTools3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.EntityType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

/**
 * 通过hibernate对数据库的增删查改操作基类
 */
public abstract class BaseDao {

    private final SessionFactory sessionFactory;

    public BaseDao(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * getCurrentSession returns the session bound to the current context, so callers run inside a
     * transaction or other scope that binds one.
     */
    public Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    public final SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    private static final Logger logger = LogManager.getLogger(BaseDao.class);

    /**
     * 修改或者新增
     *
     * @param data
     * @param <T>
     */
    public <T> void update(T data) {
        // Hibernate inserts the entity when it sees it as new and updates it otherwise, judging by
        // its id mapping. The SQL reaches the database on flush or commit.
        getSession().saveOrUpdate(data);
    }

    /**
     * 修改或者新增
     *
     * @param datas
     * @param <T>
     */
    public <T> void update(Iterable<T> datas) {
        // The session is flushed and cleared after every sessionSize entities, sending pending
        // writes and emptying the first-level cache. With 500 and 1200 items, this happens after
        // the 500th and 1000th; the last 200 wait for the next flush or commit. A configured value
        // of 0 makes the modulo throw ArithmeticException. Entities handled before a clear are
        // detached from the session afterwards.
        int sessionSize = ConfigTools3.getInt("hibernate.session.cache.size", 500);
        int count = 0;
        for (T data : datas) {
            getSession().saveOrUpdate(data);
            count++;
            if (count % sessionSize == 0) {
                getSession().flush();
                getSession().clear();
            }
        }
    }

    /**
     * 删除
     *
     * @param data
     * @param <T>
     */
    public <T> void delete(T data) {
        getSession().delete(data);
    }

    /**
     * 删除一批
     *
     * @param datas
     * @param <T>
     */
    public <T> void delete(Iterable<T> datas) {
        // Uses the same flush-and-clear interval as update(Iterable), read again on each call.
        int sessionSize = ConfigTools3.getInt("hibernate.session.cache.size", 500);
        int count = 0;
        for (T data : datas) {
            getSession().delete(data);
            count++;
            if (count % sessionSize == 0) {
                getSession().flush();
                getSession().clear();
            }
        }
    }

    /**
     * 保存
     *
     * @param datas
     * @param <T>
     */
    public <T> void save(Iterable<T> datas) {
        // Unlike the batch update and delete, this never flushes or clears, so every saved entity
        // stays in the session until it is flushed.
        for (T data : datas) {
            getSession().save(data);
        }
    }

    /**
     * 通过条件 删除
     *
     * @param conditionDo
     * @return
     */
    public int deleteByCondition(FeadConditionDo conditionDo) {
        Session session = getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        // Builds a bulk JPA delete that runs directly in the database. It returns the number of
        // rows removed, applies no cascades and leaves entities already loaded in the session as
        // they are.
        CriteriaDelete criteriaDelete = builder.createCriteriaDelete(conditionDo.getClassType());
        Root<?> root = criteriaDelete.from(conditionDo.getClassType());
        Predicate predicate = genPredicate(conditionDo, builder, root);
        // 设置where条件
        if (predicate != null) {
            criteriaDelete.where(predicate);
        } else {
            // Without a term the delete would remove every row of the table, so it is refused.
            logger.warn("No where condition match");
            throw new IllegalArgumentException("No where condition match");
        }
        return session.createQuery(criteriaDelete).executeUpdate();
    }

    /**
     * 通过条件 查询 进行分页
     *
     * @param draftConditionDo
     * @param pageIndex        页号 从1开始
     * @param pageSize         页大小
     * @return
     */
    public List<?> queryListByPage(FeadConditionDo draftConditionDo, int pageIndex, int pageSize) {
        // Example: pageIndex 3 with pageSize 20 starts at row 40 and returns at most rows 40 to
        // 59.
        return queryListByIndex(draftConditionDo, (pageIndex - 1) * pageSize, pageSize);
    }

    /**
     * 通过条件 查询 进行分页
     *
     * @param draftConditionDo
     * @param begin            起始位置 从0开始
     * @param pageSize         页大小
     * @return
     */
    public List<?> queryListByIndex(FeadConditionDo draftConditionDo, int begin, int pageSize) {
        Session session = getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery criteriaQuery = builder.createQuery(draftConditionDo.getClassType());
        Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(root);
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }
        //order
        HashMap<String, FeadSort> feadSortMap = draftConditionDo.getOrderBy();
        if (feadSortMap != null && !feadSortMap.isEmpty()) {
            List<Order> orderList = new ArrayList<>();
            for (String key : feadSortMap.keySet()) {
                // Each map key is an entity attribute name, and an unknown name makes root.get
                // throw. Any value other than FeadSort.ASC, null included, sorts descending.
                Path path = root.get(key);
                orderList.add(feadSortMap.get(key) == FeadSort.ASC ? builder.asc(path) : builder.desc(path));
            }
            criteriaQuery.orderBy(orderList);
        }
        //groupBy
        if (!FeadUtil.isEmpty(draftConditionDo.getGroupBy())) {
            List<Path> paths = new ArrayList<>();
            for (String prop : draftConditionDo.getGroupBy()) {
                // Group-by entries are attribute names too, resolved the same way.
                paths.add(root.get(prop));
            }
            criteriaQuery.groupBy(paths);
        }
        Query query = session.createQuery(criteriaQuery);
        query.setFirstResult(begin);
        query.setMaxResults(pageSize);
        return query.getResultList();
    }

    /**
     * 通过条件 查询 获取单个数据
     *
     * @param draftConditionDo
     * @return
     */
    public Object querySingle(FeadConditionDo draftConditionDo) {
        try {
            Session session = getSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery(draftConditionDo.getClassType());
            Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
            Predicate predicate = genPredicate(draftConditionDo, builder, root);
            criteriaQuery.select(root);
            // Several matches throw NonUniqueResultException; only no match returns null.
            if (predicate != null) {
                criteriaQuery.where(predicate);
            }
            Query query = session.createQuery(criteriaQuery);
            return query.getSingleResult();
        } catch (NoResultException e) {
            // Reached only when nothing matches; the try also covers building the query, but only
            // NoResultException is caught.
            return null;
        }
    }

    /**
     * count
     *
     * @param draftConditionDo
     * @return
     */
    public long getCount(FeadConditionDo draftConditionDo) {
        Session session = getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root<?> root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        // Counts rows with the same predicate; with no usable term, every row of the entity's
        // table is counted.
        criteriaQuery.select(builder.count(root));
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }
        return session.createQuery(criteriaQuery).getSingleResult();
    }

    /**
     * 获取最大值
     *
     * @param draftConditionDo
     * @return
     */
    public long getGreatest(FeadConditionDo draftConditionDo) {
        Session session = getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        // Selects the largest id among matching rows; the query is typed as Long, so the entity's
        // id is expected to be numeric.
        criteriaQuery.select(builder.greatest(idPath(root)));
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }
        Long greatestId = session.createQuery(criteriaQuery).uniqueResult();
        // With no matching row the aggregate is null and 0 is returned, so an empty match also
        // reads as 0.
        if (greatestId == null) {
            return 0;
        }
        return greatestId;
    }

    /**
     * 获取最小值
     *
     * @param draftConditionDo
     * @return
     */
    public long getLeast(FeadConditionDo draftConditionDo) {
        Session session = getSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = builder.createQuery(Long.class);
        Root root = criteriaQuery.from(draftConditionDo.getClassType());
        Predicate predicate = genPredicate(draftConditionDo, builder, root);
        criteriaQuery.select(builder.least(idPath(root)));
        if (predicate != null) {
            criteriaQuery.where(predicate);
        }
        Long leastId = session.createQuery(criteriaQuery).uniqueResult();
        // As in getGreatest, an empty match returns 0.
        if (leastId == null) {
            return 0;
        }
        return leastId;
    }

    /**
     * Path of the entity's id attribute
     */
    private static Path idPath(Root root) {
        // Example: for an entity whose id field is a Long, getIdType gives Long.class,
        // getId(Long.class) gives the id attribute, and root.get turns that into a path.
        EntityType type = root.getModel();
        return root.get(type.getId(type.getIdType().getJavaType()));
    }

    /**
     * 获取个数
     *
     * @param draftConditionDo
     * @return
     */
    public long getCountByHql(FeadConditionDo draftConditionDo) {
        //生成hql
        String hql = genHqlQuery(draftConditionDo);
        // Example: from com.x.A where ... becomes select count(1) from com.x.A where ..., and with
        // no units it counts the whole table.
        String countHql = String.format("select count(1) %s", hql);
        Query query = getSession().createQuery(countHql);
        // Parameters are numbered over the AND units, then the OR units, as genHqlQuery names them.
        int paramIndex = setParameters(query, draftConditionDo.getAndCondition(), 0);
        setParameters(query, draftConditionDo.getOrCondition(), paramIndex);
        Long count = (Long) query.getSingleResult();
        // The cast expects HQL count to yield a Long; a null result is returned as 0.
        if (count == null) {
            return 0L;
        }
        return count;
    }

    /**
     * Binds each unit's value to its own parameter, numbered from paramIndex as genHqlQuery numbers
     * them, and returns the next index.
     */
    private int setParameters(Query query, List<FeadConditionUnitDo> conditionUnits, int paramIndex) {
        if (FeadUtil.isEmpty(conditionUnits)) {
            return paramIndex;
        }
        for (FeadConditionUnitDo conditionUnitDo : conditionUnits) {
            // The index advances for every unit, even one bound to nothing below, so numbering
            // stays aligned with genHqlQuery. Example: AND units a and an IS_NULL b, with OR unit
            // c, are named p0, p1 and p2, and p1 is never bound.
            String paramName = "p" + paramIndex++;
            // Unary comparators have no bound parameter, and a null value is skipped, so the
            // HQL from FeadComparator must not name a parameter in these cases.
            if (!(conditionUnitDo.getComparator() == Comparator.IS_EMPTY
                    || conditionUnitDo.getComparator() == Comparator.IS_NOT_EMPTY
                    || conditionUnitDo.getComparator() == Comparator.IS_NULL
                    || conditionUnitDo.getComparator() == Comparator.IS_NOT_NULL)) {
                if (conditionUnitDo.getValue() != null) {
                    if (conditionUnitDo.getComparator() != Comparator.IN) {
                        query.setParameter(paramName, conditionUnitDo.getValue());
                    } else {
                        // For IN the value has to be a List, as parseConditionStr requires.
                        query.setParameterList(paramName, (List) conditionUnitDo.getValue());
                    }
                }
            }
        }
        return paramIndex;
    }

    /**
     * 生成hql
     *
     * @param draftConditionDo
     * @return
     */
    private String genHqlQuery(FeadConditionDo draftConditionDo) {
        String conditionAnd = "";
        String conditionOr = "";
        // Each unit gets its own parameter name: p0, p1, ... over the AND units, then the OR units.
        int paramIndex = 0;
        List<FeadConditionUnitDo> draftConditionAnds = draftConditionDo.getAndCondition();
        if (!FeadUtil.isEmpty(draftConditionAnds)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionAnds) {
                // linkCondition joins terms with and in this loop and with or in the next.
                // FeadComparator.parseConditionStr writes each term and uses the given name for
                // its parameter.
                conditionAnd = linkCondition(conditionAnd, conditionUnitDo, true, "p" + paramIndex++);
            }
        }
        List<FeadConditionUnitDo> draftConditionOrs = draftConditionDo.getOrCondition();
        if (!FeadUtil.isEmpty(draftConditionOrs)) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionOrs) {
                conditionOr = linkCondition(conditionOr, conditionUnitDo, false, "p" + paramIndex++);
            }
        }
        String hql = String.format("from %s ", draftConditionDo.getClassType().getName());
        // Example: AND terms x and y with OR term z give from A where (x and y) and (z). With
        // neither list set, the query stays from A and covers every row.
        if (!FeadUtil.isEmpty(draftConditionAnds) && !FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where (%s) and (%s)", hql, conditionAnd, conditionOr);
        } else if (!FeadUtil.isEmpty(draftConditionAnds) && FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where %s", hql, conditionAnd);
        } else if (FeadUtil.isEmpty(draftConditionAnds) && !FeadUtil.isEmpty(draftConditionOrs)) {
            hql = String.format("%s where %s", hql, conditionOr);
        }
        // Only the HQL with parameter names is logged, not the bound values.
        logger.info("query hql:{}", hql);
        return hql;
    }

    /**
     * 拼
     *
     * @param condition
     * @param conditionUnitDo
     * @param bAnd
     * @param paramName 参数名
     * @return
     */
    private String linkCondition(String condition, FeadConditionUnitDo conditionUnitDo, boolean bAnd, String paramName) {
        // The separator is added only after the first term, so x then y with bAnd gives x and y,
        // with no leading and.
        if (!FeadUtil.isEmpty(condition)) {
            condition = condition + (bAnd ? " and " : " or ");
        }
        condition = condition + FeadComparator.parseConditionStr(conditionUnitDo, paramName);
        return condition;
    }


    /**
     * 拼query
     *
     * @param draftConditionDo
     * @param builder
     * @param root
     * @return
     */
    private Predicate genPredicate(FeadConditionDo draftConditionDo, CriteriaBuilder builder, Root<?> root) {
        // Terms for which FeadComparator.parseCondition returns null are dropped. A null list is
        // skipped, and an empty one adds nothing either.
        List<Predicate> predicateAnd = new ArrayList<>();
        List<Predicate> predicatesOr = new ArrayList<>();
        List<FeadConditionUnitDo> draftConditionDoAnds = draftConditionDo.getAndCondition();
        //先处理AND
        if (draftConditionDoAnds != null) {
            for (FeadConditionUnitDo conditionUnitDo : draftConditionDoAnds) {
                Predicate predicate = FeadComparator.parseCondition(conditionUnitDo, builder, root);
                if (predicate != null) {
                    predicateAnd.add(predicate);
                }
            }
        }
        //再处理Or
        List<FeadConditionUnitDo> draftParamsOr = draftConditionDo.getOrCondition();
        if (draftParamsOr != null) {
            for (FeadConditionUnitDo conditionUnitDo : draftParamsOr) {
                Predicate predicate = FeadComparator.parseCondition(conditionUnitDo, builder, root);
                if (predicate != null) {
                    predicatesOr.add(predicate);
                }
            }
        }
        // The three cases below are exclusive. Example: AND a, b with OR c, d give a and b and (c
        // or d). With no terms the predicate stays null, which the query methods treat as no where
        // clause and deleteByCondition refuses.
        Predicate predicate = null;
        if (!predicateAnd.isEmpty() && predicatesOr.isEmpty()) {
            predicate = builder.and(predicateAnd.toArray(new Predicate[predicateAnd.size()]));
        }
        if (predicateAnd.isEmpty() && !predicatesOr.isEmpty()) {
            predicate = builder.or(predicatesOr.toArray(new Predicate[predicatesOr.size()]));
        }
        if (!predicateAnd.isEmpty() && !predicatesOr.isEmpty()) {
            predicate = builder.and(builder.and(predicateAnd.toArray(new Predicate[predicateAnd.size()])),
                    builder.or(predicatesOr.toArray(new Predicate[predicatesOr.size()])));
        }
        return predicate;
    }
}
