package com.common.draft;

import com.common.draft.model.CurdType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadPrimaryValue;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * 可编辑数据接口
 */
public interface FeadData {

    /**
     * 更新或保存
     *
     * @param entity
     */
    void update(FeadBase entity);

    /**
     * 批量更新或保存
     *
     * @param entities
     * @param <T>
     * @return
     */
    <T> int update(List<T> entities);

    /**
     * 查询可编辑数据
     *
     * @param condition
     * @param <T>
     * @return
     */
    <T> List<T> query(FeadConditionDo condition);

    /**
     * 查询可编辑数据
     *
     * @param condition
     * @param pageIndex
     * @param pageSize
     * @param <T>
     * @return
     */
    <T> FeadPageDo<T> query(FeadConditionDo condition, int pageIndex, int pageSize);

    /**
     * 按发布状态查询可编辑数据
     *
     * @param isPublish
     * @param condition
     * @param <T>
     * @return
     */
    <T> List<T> queryWithDataPublishStatus(boolean isPublish, FeadConditionDo condition);

    /**
     * 根据条件查询可编辑数据
     *
     * @param condition
     * @param <T>
     * @return
     */
    <T> T querySingle(FeadConditionDo condition);

    /**
     * 根据id查询
     *
     * @param id
     * @param clazz
     * @param <T>
     * @return
     */
    <T> T queryById(long id, Class clazz);

    /**
     * 查询可编辑数据量
     *
     * @param condition
     * @return
     */
    long count(FeadConditionDo condition);

    /**
     * 删除
     *
     * @param entity
     */
    void delete(FeadBase entity);

    /**
     * 删除记录
     *
     * @param clazz
     * @param id
     */
    void deleteById(Class clazz, long id);

    /**
     * 删除记录
     *
     * @param clazz
     * @param ids
     * @return
     */
    int deleteAll(Class clazz, List<Long> ids);

    /**
     * 删除记录
     *
     * @param entities
     * @param <T>
     * @return
     */
    <T> int deleteAll(List<T> entities);

    /**
     * 删除记录
     *
     * @param condition
     * @return
     */
    int delete(FeadConditionDo condition);

    /**
     * 查询配置项
     *
     * @param clazz
     * @param category
     * @param <T>
     * @return
     */
    <T> List<T> queryAdd(Class clazz, FeadCategory category);

    /**
     * 查询配置项
     *
     * @param clazz
     * @param category
     * @param <T>
     * @return
     */
    <T> List<T> queryUpdate(Class clazz, FeadCategory category);

    /**
     * 查询配置项
     *
     * @param clazz
     * @param category
     * @return
     */
    List<Long> queryDelete(Class clazz, FeadCategory category);

    /**
     * 查询配置项
     *
     * @param clazz
     * @param category
     * @return
     */
    List<Long> queryAddIds(Class clazz, FeadCategory category);

    /**
     * 查询配置项
     *
     * @param clazz
     * @param category
     * @return
     */
    List<Long> queryUpdateIds(Class clazz, FeadCategory category);

    /**
     * 查询
     *
     * @param clazz
     * @param category
     * @param pageIndex
     * @param pageSize
     * @return
     */
    FeadPageDo queryModifyIds(Class clazz, FeadCategory category, int pageIndex, int pageSize);

    /**
     * 查询
     *
     * @param clazz
     * @param category
     * @return
     */
    List<FeadPrimaryValue> queryModifyIds(Class clazz, FeadCategory category);

    /**
     * Number of edit records of the given class in the category.
     */
    long feadRecordCount(FeadCategory category, Class clazz);

    /**
     * Number of edit records in the category across all classes.
     */
    long feadRecordCount(FeadCategory category);

    /**
     * Clears edit records in the category for each given class.
     */
    void clearEditRecord(FeadCategory category, Class... clazz);

    /**
     * 指定Class清除编辑信息
     *
     * @param category
     * @param clazz
     */
    void releaseSuccess(FeadCategory category, Class clazz);

    /**
     * Marks release of the whole category as done, without limiting it to one class.
     */
    void releaseSuccess(FeadCategory category);

    <T> void rollbackData(final List<T> cacheList, CurdType type);

    /**
     * Factory the implementation uses to open sessions.
     */
    SessionFactory getSessionFactory();

    /**
     * Session that the queries and updates of this interface run on.
     */
    Session getSession();
}
