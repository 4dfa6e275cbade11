/*
 * Writes entities through the DAO while keeping a draft log. Each row of a draft-business table
 * gets one log entry, keyed by table name and primary value, that records whether the row was
 * added, updated or deleted, under a category type and value, with a version that rises on later
 * edits. Single-row writes look up and change one log entry at a time. List writes group rows by
 * runtime class, then by category value and add or update kind, write each group and log it in one
 * batch. Edits to a row with a master record also mark the master row as updated, and queries can
 * stamp each row's publish status from the log.
 */
package com.common.draft;

import com.common.draft.config.FeadBeanConfig;
import com.common.draft.dao.FeadDao;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.DataType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadConst;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadPrimaryValue;
import com.common.draft.model.MasterData;
import com.common.draft.model.ddo.FeadLogDdo;
import com.common.draft.utils.FeadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Holds no mutable state of its own; every method reads and writes through the injected DAO and
 * table manager, so results always reflect what is stored and what the class mappings say.
 */
public final class FeadDataImpl implements FeadData {
    private static final Logger logger = LogManager.getLogger(FeadDataImpl.class);
    /**
     * Performs every entity and draft-log read and write, and also hands out the Hibernate session
     * and factory.
     */
    @Autowired
    private FeadDao            mFeadDao;
    /**
     * Maps an entity class to its table name, primary-key field name, data type, category type and
     * master-data description; most methods consult it before touching the DAO.
     */
    @Autowired
    private FeadTableManager   mTableManager;

    @Autowired
    FeadBeanConfig config;

    @Override
    public SessionFactory getSessionFactory() {
        return mFeadDao.getSessionFactory();
    }

    /**
     * Returns the DAO's session; rollbackData calls merge and save on it directly, bypassing the
     * DAO write methods.
     */
    @Override
    public Session getSession() {
        return mFeadDao.getSession();
    }

    /**
     * 修改，更新数据并记录草稿日志
     *
     * @param draftData
     */
    @Override
    public void update(FeadBase draftData) {
        // Passes true so that, after the row and its log are written, the master row named by the
        // data's MasterData is also logged as updated.
        updateData(draftData, true);
    }

    /**
     * 根据传入的数据更新草稿日志信息
     *
     * @param draftData
     */
    private void updateDraftLogByEditData(FeadBase draftData) {
        // 检查字段合法性
        if (draftData == null) {
            logger.error("update draftLog param null. no draftData");
            return;
        }

        // Only draft-business rows carry a log, so for other rows nothing is recorded. Unlike
        // updateData, this touches only the log and never the row. An existing entry keeps its
        // CURD type and gets its version raised by one, and with no entry a fresh UPDATE entry at
        // version 0 is written. It is used to mark a master row as edited when one of its detail
        // rows changes.
        if (draftData.dataType() != DataType.DRAFT_BUSINESS) {
            return;
        }
        // A null key, which getPrimaryValue also returns for a key of 0, means the row has not
        // been stored, so there is nothing to log.
        Long primaryValue = getPrimaryValue(draftData);
        if (primaryValue == null) {
            return;
        }
        String tableName = mTableManager.getMappingTableName(draftData.getClass());
        FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
        if (draftLogDdo != null) {
            // Only the version moves here, for example 3 becomes 4; an ADD or DELETE type is kept
            // as it is.
            draftLogDdo.setVersion(draftLogDdo.getVersion() + 1);
            mFeadDao.updateDraftLog(draftLogDdo);
        } else {
            FeadLogDdo feadLogDdo = genDraftLog(draftData.categoryType(), draftData.categoryValue(), primaryValue, tableName, CurdType.UPDATE);
            mFeadDao.updateDraftLog(feadLogDdo);
        }
    }

    /**
     * 数据更新
     *
     * @param draftData               更新的数据
     * @param needUpdateMasterDraftLog 是否更新主数据集的草稿日志信息
     */
    private void updateData(FeadBase draftData, boolean needUpdateMasterDraftLog) {
        // 检查字段合法性
        if (draftData == null) {
            // A null argument is rejected with IllegalArgumentException before any lookup, unlike
            // updateDraftLogByEditData, which only logs and returns.
            logger.error("update draftData param is null");
            throw new IllegalArgumentException("update draftData param is null");
        }

        // The check uses the object's own dataType(), not the class mapping. Non-draft rows are
        // written directly and get no log entry or master update.
        if (draftData.dataType() != DataType.DRAFT_BUSINESS) {
            mFeadDao.update(draftData);
            return;
        }

        String tableName = mTableManager.getMappingTableName(draftData.getClass());

        // A non-null key means the row already exists, so this is an edit and the log is handled
        // first. A null key means an insert, and the key is only read back after the DAO write.
        Long primaryValue = getPrimaryValue(draftData);
        if (primaryValue != null) {
            FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
            if (draftLogDdo != null) {
                // A row already logged as deleted cannot be edited again; the exception is thrown
                // before the row is written.
                if (draftLogDdo.getCurdType() == CurdType.DELETE.ordinal()) {
                    throw new FeadException("[FeadData->update] draft log curd type error");
                }
                // 实时更新
                draftLogDdo.setVersion(draftLogDdo.getVersion() + 1);
                // An ADD entry stays ADD, so a row that was added and then edited is still
                // reported as added, only with a higher version.
                mFeadDao.updateDraftLog(draftLogDdo);
            } else {
                // 第一次更新
                FeadLogDdo feadLogDdo = genDraftLog(draftData.categoryType(), draftData.categoryValue(), primaryValue, tableName, CurdType.UPDATE);
                mFeadDao.updateDraftLog(feadLogDdo);
            }
            mFeadDao.update(draftData);
        } else {
            // The key is read back from the object after the write. If it is still null or 0, a
            // FeadException is thrown and no ADD entry is written.
            mFeadDao.update(draftData);
            primaryValue = getPrimaryValue(draftData);
            if (primaryValue == null) {
                throw new FeadException("[FeadData->update] draft log read primaryValue error");
            }

            // category value 是 0 时候说明是草稿表自增，这里直接取primaryValue
            long categoryValue = draftData.categoryValue();
            // For example, a new row with category value 0 that receives key 57 is logged with
            // category value 57 and primary value 57, while a row with category value 5 keeps 5.
            if(categoryValue == 0){
                categoryValue = primaryValue;
            }

            mFeadDao.updateDraftLog(genDraftLog(draftData.categoryType(), categoryValue, primaryValue, tableName,
                CurdType.ADD));
        }

        //需要更新主数据集的草稿记录
        if (needUpdateMasterDraftLog) {
            // Runs for both inserts and edits, after the row and its own log entry are written.
            updateMasterDraftLogByCurrent(draftData);
        }
    }

    /**
     * 更新主数据集的草稿日志
     * @param draftData
     */
    private void updateMasterDraftLogByCurrent(FeadBase draftData) {
        // The master is named by class and id; a missing class, or an id of 0 or less, means there
        // is no master to mark.
        MasterData masterData = draftData.getMasterData();
        if (masterData == null ||
                masterData.getMasterClass() == null ||
                masterData.getMasterId() <= 0) {
            return ;
        }

        // Reloads the master row by id and then only bumps or creates its log entry; the master
        // row itself is not rewritten, and an id that matches no row is ignored.
        FeadBase dbMasterData = queryByIdBase(masterData.getMasterId(),masterData.getMasterClass());
        if(dbMasterData != null){
            updateDraftLogByEditData(dbMasterData);
        }
    }

    /**
     * （待验证）
     * 数据更新(支持批量数据更新)
     *
     * @param draftDataList
     */
    @Override
    public <T> int update(List<T> draftDataList) {
        // 检查字段合法性
        if (CollectionUtils.isEmpty(draftDataList)) {
            // An empty or null list logs an error and returns 0 without writing anything.
            logger.error("update draftData param is null");
            return 0;
        }

        //批量按草稿表分组数据(草稿表,主数据)
        Map<Class, List<T>> clz2DataMap = getMapDataGroupByClassType(draftDataList);

        //循环数据分组集合，到达按分组更新数据效果
        for (Map.Entry<Class, List<T>> entry : clz2DataMap.entrySet()) {
            // Each runtime class is handled separately because table name, key field, data type
            // and master class all come from the class mapping.
            updateDatasByClassType(entry.getKey(), entry.getValue());
        }
        // Returns the input size, counting every element whether it was added or updated.
        return draftDataList.size();
    }

    /**
     * 更新单个草稿表的数据
     */
    private <T> void updateDatasByClassType(Class classType, List<T> draftDataList) {
        // The data type comes from the class mapping, not from each row's dataType(). Non-draft
        // classes are written in one batch update with no log.
        DataType dataType = mTableManager.getClassDataType(classType);
        if(dataType != DataType.DRAFT_BUSINESS){
            mFeadDao.update(draftDataList);
            return;
        }

        //按操作类型分组数据，用于批量保存数据
        //按分类区分的批量数据操作集合，categoryValue-operateType-FeadBase data; operateType:0.add;1.update。
        final int addKey = 0, updateKey = 1;
        long categoryValue = 0;
        //获取主数据集类型，用于自动更新草稿信息
        MasterData masterData = mTableManager.getMasterDataByClassType(classType);

        //分组用于批量更新数据
        Map<Long, Map<Integer, List<FeadBase>>> cValue2OperateDataMap = new HashMap<>();
        //主数据集的主键值集合
        Map<Long, List<Long>> cValue2MasterDataPrimaryValueMap = new HashMap<>();

        //遍历数据
        for (T data : draftDataList) {
            // The cast requires every element of a draft-business class to be a FeadBase; any
            // other type throws ClassCastException.
            FeadBase draftData = (FeadBase)data;
            categoryValue = draftData.categoryValue();
            Long primaryValue = getPrimaryValue(data);

            //按添加或更新类型聚合数据
            if (primaryValue != null && primaryValue > 0) {
                // Rows with a positive key go to the update bucket, and a null, zero or negative
                // key goes to the add bucket. For example, keys 12, null and 0 under category 5
                // give {5: {1: [row12], 0: [rowNull, row0]}}.
                filterDataGroupByOperateType(updateKey, categoryValue, draftData, cValue2OperateDataMap);
            } else {
                filterDataGroupByOperateType(addKey, categoryValue, draftData, cValue2OperateDataMap);
            }


            //聚合主数据集，用于草稿日志更新主数据集的草稿信息
            if(masterData != null){
                // The class-level master description only gates this step. Master ids come from
                // each row's own MasterData, but the class logged for them at the end is the
                // class-level master class.
                MasterData master = draftData.getMasterData();
                if(master == null || master.getMasterClass() == null || master.getMasterId() <= 0){
                    // The continue skips only the master bookkeeping; the row has already been
                    // placed in its bucket above.
                    continue;
                }

                if(!cValue2MasterDataPrimaryValueMap.containsKey(categoryValue)){
                    cValue2MasterDataPrimaryValueMap.put(categoryValue,new ArrayList<>());
                }

                // The contains check keeps each master id once per category value; for example,
                // three detail rows of master 9 under category 5 yield {5: [9]}.
                if(!cValue2MasterDataPrimaryValueMap.get(categoryValue).contains(master.getMasterId())){
                    cValue2MasterDataPrimaryValueMap.get(categoryValue).add(master.getMasterId());
                }
            }

        }

        //按分组同时批量保存数据
        Set<Map.Entry<Long, Map<Integer, List<FeadBase>>>> categorySet = cValue2OperateDataMap.entrySet();
        // Buckets are processed in HashMap order, so category values and add/update groups are not
        // written in input order.
        for (Map.Entry<Long, Map<Integer, List<FeadBase>>> categoryEntry : categorySet) {
            Set<Map.Entry<Integer, List<FeadBase>>> operateTypeSet = categoryEntry.getValue().entrySet();
            for (Map.Entry<Integer, List<FeadBase>> operateTypeEntry : operateTypeSet) {
                List<FeadBase> saveList = operateTypeEntry.getValue();
                // Add buckets are inserted with save and update buckets with update. The log is
                // written only after the rows, so keys generated by save can be read from the
                // objects.
                if (operateTypeEntry.getKey() == addKey) {
                    mFeadDao.save(saveList);
                } else {
                    mFeadDao.update(saveList);
                }

                //保存草稿信息到日志
                if (operateTypeEntry.getKey() == addKey && categoryEntry.getKey() == 0) {
                    // A category value of 0 means the table's own key is the category: as in
                    // update(one), each new row is logged under its category value read after the
                    // save, or under its new key when that is still 0.
                    for (FeadBase e : saveList) {
                        Long primaryValue = getPrimaryValue(e);
                        saveDraftLogByCurdTypeAndPrimaryValues(e.categoryValue() == 0 ? primaryValue : e.categoryValue(),
                                CurdType.ADD, classType, Collections.singletonList(primaryValue));
                    }
                    // Skips the batch logging below, which would otherwise log every new row of
                    // this bucket under category value 0.
                    continue;
                }
                // For every other bucket, one call logs all keys in it under the bucket's category
                // value, with ADD for the add bucket and UPDATE for the update bucket.
                saveDraftLogByCurdTypeAndPrimaryValues(categoryEntry.getKey(),
                        operateTypeEntry.getKey() == addKey ? CurdType.ADD : CurdType.UPDATE,
                        classType,
                        saveList.stream().map(e->getPrimaryValue(e)).collect(Collectors.toList()));
            }
            //更新主数据集的草稿信息
            if(!CollectionUtils.isEmpty(cValue2MasterDataPrimaryValueMap.get(categoryEntry.getKey()))){
                // Each distinct master id seen for this category is logged once as UPDATE against
                // the class-level master class, however many detail rows pointed to it.
                saveDraftLogByCurdTypeAndPrimaryValues(categoryEntry.getKey(),
                        CurdType.UPDATE,
                        masterData.getMasterClass(),
                        cValue2MasterDataPrimaryValueMap.get(categoryEntry.getKey()));
            }
        }

    }

    /**
     * 按分类值和操作类型分组数据
     * @param operateType
     * @param categoryValue
     * @param data
     * @param cValue2OperateDataMap
     */
    private void filterDataGroupByOperateType(int operateType, long categoryValue, FeadBase data, Map<Long, Map<Integer, List<FeadBase>>> cValue2OperateDataMap) {
        // Creates the inner map and the list on first use, so later rows with the same category
        // and kind append to one list in input order.
        if (!cValue2OperateDataMap.containsKey(categoryValue)) {
            cValue2OperateDataMap.put(categoryValue, new HashMap<>());
        }
        if (!cValue2OperateDataMap.get(categoryValue).containsKey(operateType)) {
            cValue2OperateDataMap.get(categoryValue).put(operateType, new ArrayList<>());
        }
        cValue2OperateDataMap.get(categoryValue).get(operateType).add(data);
    }

    /**
     * 生成草稿日志
     * @param categoryType 分类类型
     * @param categoryValue 分类值
     * @param primaryValue 编辑记录的主键值
     * @param tableName 表名
     * @param curdType 操作类型
     * @return
     */
    private FeadLogDdo genDraftLog(int categoryType, long categoryValue, long primaryValue, String tableName, CurdType curdType) {
        // Every new entry starts at version 0. The CURD type is stored as its enum ordinal, and
        // all comparisons elsewhere use ordinal(), so reordering the CurdType constants would
        // change the meaning of stored entries.
        FeadLogDdo draftLogDdo = new FeadLogDdo();
        draftLogDdo.setVersion(0);
        draftLogDdo.setCategoryType(categoryType);
        draftLogDdo.setCategoryValue(categoryValue);
        draftLogDdo.setTableName(tableName);
        draftLogDdo.setCurdType(curdType.ordinal());
        draftLogDdo.setPrimaryValue(primaryValue);
        return draftLogDdo;
    }

    /**
     * 删除数据并记录草稿日志
     *
     * @param draftData
     */
    @Override
    public void delete(FeadBase draftData) {
        // Passes true so that the master row of the deleted row, if any, is logged as updated
        // after the delete.
        deleteData(draftData, true);
    }

    /**
     * 删除数据并记录草稿日志
     * @param draftData
     * @param needUpdateMasterDraftLog 是否需要更新主数据集的草稿记录
     */
    private void deleteData(FeadBase draftData, boolean needUpdateMasterDraftLog) {
        // 校验结果
        if (draftData == null) {
            // A null argument is rejected before anything is written.
            logger.error("[DraftData->delete]delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }

        // 处理草稿数据删除
        if (draftData.dataType() == DataType.DRAFT_BUSINESS) {
            // The log is resolved before the row is removed. An ADD entry is dropped, an UPDATE
            // entry becomes DELETE, and with no entry a new DELETE entry is written; see
            // deleteDraftLog.
            Long primaryValue = getPrimaryValue(draftData);
            deleteDraftLog(draftData.categoryType(), draftData.categoryValue(), draftData.getClass(), primaryValue);
        }

        //orm,删除草稿表数据
        mFeadDao.delete(draftData);

        //需要更新主数据集的草稿记录
        if (needUpdateMasterDraftLog) {
            // The master row is loaded by its own id, so it can still be marked as updated after
            // the detail row is gone.
            updateMasterDraftLogByCurrent(draftData);
        }
    }

    /**
     * 根据主键删除
     *
     * @param classType
     * @param id
     */
    @Override
    public void deleteById(Class classType, long id) {
        // Loads the row through its mapped key field first, so the delete goes through
        // delete(FeadBase) and keeps the log; an id with no matching row is a silent no-op.
        checkClassType(classType);
        String primaryKey = mTableManager.getMappingPrimaryKey(classType);

        FeadConditionDo draftConditionDo = new FeadConditionDo(classType);
        draftConditionDo.addAnd(Comparator.EQ, primaryKey, id);
        FeadBase data = (FeadBase)mFeadDao.querySingle(draftConditionDo);
        if(data == null){
            return;
        }
        this.delete(data);
    }

    /**
     * 删除主键值集合的数据集合(自动批量处理主数据集的草稿记录)
     * @param classType
     * @param dbDataList
     * @return
     */
    private int deleteByPrimaryKeyAndDataList(Class classType,List<FeadBase> dbDataList){
        // Receives rows already loaded from the database; an empty or null list deletes nothing
        // and returns 0.
        if(CollectionUtils.isEmpty(dbDataList)){
            return 0;
        }

        long primaryValue = 0;
        //获取主数据集类型，用于自动更新草稿信息
        MasterData masterData = mTableManager.getMasterDataByClassType(classType);

        //分组删除主键值
        Map<Long, List<Long>> categoryValue2DelDataPrimaryValueMap = new HashMap<>();
        //分组主数据集主键值
        Map<Long, List<Long>> categoryValue2MasterDataPrimaryValueMap = new HashMap<>();

        //遍历数据库查询到的记录
        for(FeadBase data :dbDataList){
            // Groups deleted keys by category value; for example, rows (key 3, cat 1), (key 4, cat
            // 1) and (key 8, cat 2) give {1: [3, 4], 2: [8]}.
            if(!categoryValue2DelDataPrimaryValueMap.containsKey(data.categoryValue())){
                categoryValue2DelDataPrimaryValueMap.put(data.categoryValue(),new ArrayList<>());
            }

            //分组草稿主键，用于批量保存草稿主键
            primaryValue = getPrimaryValue(data);
            categoryValue2DelDataPrimaryValueMap.get(data.categoryValue()).add(primaryValue);

            //根据categoryValue和主数据集主键值分组主数据集主键
            if(masterData != null){
                // As in updateDatasByClassType, master ids come from each row while the logged
                // master class is the class-level one; rows without a usable master are skipped
                // here only.
                MasterData master = data.getMasterData();
                if(master == null || master.getMasterClass() == null || master.getMasterId() <= 0){
                    continue;
                }

                if(!categoryValue2MasterDataPrimaryValueMap.containsKey(data.categoryValue())){
                    categoryValue2MasterDataPrimaryValueMap.put(data.categoryValue(),new ArrayList<>());
                }

                if(!categoryValue2MasterDataPrimaryValueMap.get(data.categoryValue()).contains(master.getMasterId())){
                    categoryValue2MasterDataPrimaryValueMap.get(data.categoryValue()).add(master.getMasterId());
                }
            }
        }

        //orm方式执行批量删除数据
        mFeadDao.delete(dbDataList);

        //按分组同时批量更新草稿日志
        for(Map.Entry<Long, List<Long>> entry: categoryValue2DelDataPrimaryValueMap.entrySet()){
            //更新草稿日志
            saveDraftLogByCurdTypeAndPrimaryValues(entry.getKey(),
                    CurdType.DELETE,
                    classType,
                    entry.getValue());

            //更新主数据集的草稿信息
            if(!CollectionUtils.isEmpty(categoryValue2MasterDataPrimaryValueMap.get(entry.getKey()))){
                // Each distinct master id under this category is logged as UPDATE against the
                // class-level master class, after the detail keys of the same category are logged
                // as DELETE.
                saveDraftLogByCurdTypeAndPrimaryValues(entry.getKey(),
                        CurdType.UPDATE,
                        masterData.getMasterClass(),
                        categoryValue2MasterDataPrimaryValueMap.get(entry.getKey()));
            }
        }

        // Returns the number of rows handed in, which all went into one batch delete above.
        return dbDataList.size();
    }


    /**
     * （待验证）
     * 按主键查询并删除
     *
     * @param classType
     * @return
     */
    @Override
    public int deleteAll(Class classType, List<Long> ids) {
        // 校验结果
        if (CollectionUtils.isEmpty(ids)) {
            // An empty or null id list returns 0 before the class is even checked.
            logger.error("[DraftData->delete]delete draftData param is null");
            return 0;
        }

        checkClassType(classType);
        DataType dataType = mTableManager.getClassDataType(classType);
        String primaryKey = mTableManager.getMappingPrimaryKey(classType);

        // One IN condition on the mapped key field selects every target row.
        FeadConditionDo conditionDo = new FeadConditionDo(classType).addAnd(Comparator.IN, primaryKey, ids);
        if (dataType == DataType.DRAFT_BUSINESS) {
            // Draft rows are loaded first so each one's category value and master can be logged.
            // Ids that match no row are simply absent, and the return value counts the loaded
            // rows.
            List<FeadBase> dataList = queryBase(false,conditionDo);
            if(CollectionUtils.isEmpty(dataList)){
                return 0;
            }
            return deleteByPrimaryKeyAndDataList(classType,dataList);
        }

        // Other tables are deleted by condition in one statement with no log, and the count is
        // whatever the DAO reports.
        return mFeadDao.deleteByCondition(conditionDo);
    }

    /***
     * 按草稿表聚合主键集合后，批量更新草稿日志
     * @param categoryValue 分组字段值
     * @param curdType 处理类型（增、删、改）
     * @param classType 草稿表
     * @param primaryValues 主键集合
     */
    private void saveDraftLogByCurdTypeAndPrimaryValues(long categoryValue, CurdType curdType, Class classType, List<Long> primaryValues) {
        // Returns without logging when the class is not draft-business, so master classes that are
        // not draft tables get no log entries.
        DataType dataType = mTableManager.getClassDataType(classType);
        if(dataType != DataType.DRAFT_BUSINESS){
            return;
        }
        // The category type comes from the class mapping, while the category value is supplied by
        // the caller.
        Integer categoryType = mTableManager.getCategoryType(classType);
        String tableName = mTableManager.getMappingTableName(classType);

        //查询已存在的草稿日志
        FeadConditionDo draftDataCondition = new FeadConditionDo(FeadLogDdo.class)
                .addAnd(Comparator.IN, "primaryValue", primaryValues)
                .addAnd(Comparator.EQ, "tableName", tableName);
        // One query loads all existing entries for these keys in this table, instead of one lookup
        // per key.
        List<FeadLogDdo> logs = queryBase(false,draftDataCondition);

        // If the query returns several entries for the same key, the first one is kept.
        Map<Long,FeadLogDdo> primaryValue2LogDataMap = logs.stream().collect(Collectors.toMap(FeadLogDdo::getPrimaryValue,log->log,(k1, k2)->k1));
        //可以批量处理的草稿信息操作日志容器
        List<FeadLogDdo> deleteLogList = new ArrayList<>();
        List<FeadLogDdo> saveLogList = new ArrayList<>();

        //按主键集合顺序生成草稿日志
        for (long primaryValue : primaryValues) {
            // With DELETE, an existing ADD entry is removed, an UPDATE entry becomes DELETE with
            // its version raised, and an existing DELETE entry matches neither branch and is left
            // out. With ADD or UPDATE, an existing entry keeps its type and gets version plus one.
            // Keys without an entry get a new entry of the requested type at version 0.
            if (primaryValue2LogDataMap.containsKey(primaryValue)) {
                FeadLogDdo dbLog = primaryValue2LogDataMap.get(primaryValue);
                if (curdType == CurdType.DELETE) {
                    //状态：1.数据集是添加，直接删除草稿日志
                    if (dbLog.getCurdType() == CurdType.ADD.ordinal()) {
                        deleteLogList.add(dbLog);
                        continue;
                    }

                    //状态：2.数据集是修改，则更新为删除信息
                    if (dbLog.getCurdType() == CurdType.UPDATE.ordinal()) {
                        dbLog.setCurdType(CurdType.DELETE.ordinal());
                        dbLog.setVersion(dbLog.getVersion() + 1);
                        saveLogList.add(dbLog);
                        continue;
                    }
                } else {//添加、更新使用同一个逻辑处理
                    // For example, an ADD entry at version 2 that is edited again stays ADD at
                    // version 3.
                    dbLog.setVersion(dbLog.getVersion() + 1);
                    saveLogList.add(dbLog);
                    continue;
                }
            } else {//草稿集合不存在时，直接添加或删除
                if (curdType == CurdType.DELETE) {
                    saveLogList.add(genDraftLog(categoryType, categoryValue, primaryValue, tableName, CurdType.DELETE));
                } else if (curdType == CurdType.UPDATE) {
                    saveLogList.add(genDraftLog(categoryType, categoryValue, primaryValue, tableName, CurdType.UPDATE));
                } else {
                    saveLogList.add(genDraftLog(categoryType, categoryValue, primaryValue, tableName, CurdType.ADD));
                }
            }
        }

        //orm方式批量操作草稿日志
        if (!CollectionUtils.isEmpty(deleteLogList)) {
            // Removed entries are deleted in one batch, and new and changed entries all go through
            // the same batch update call.
            mFeadDao.delete(deleteLogList);
        }

        if (!CollectionUtils.isEmpty(saveLogList)) {
            mFeadDao.update(saveLogList);
        }
    }

    /**
     * 检查主数据集信息合法性
     * @param draftData
     * @param masterPrimaryValues
     */
    private void checkMasterData(FeadBase draftData,List<Long> masterPrimaryValues){
        // Adds the row's master id to the given list once, skipping rows whose master is absent,
        // has no class, or has an id of 0 or less.
        MasterData masterData = draftData.getMasterData();
        if(masterData == null ||
                masterData.getMasterClass() == null ||
                masterData.getMasterId() <= 0){
            return;
        }

        if(!masterPrimaryValues.contains(masterData.getMasterId())){
            masterPrimaryValues.add(masterData.getMasterId());
        }
    }

    /**
     * （待验证）
     * 删除所有记录
     *
     * @param datas
     * @return
     */
    @Override
    public <T> int deleteAll(List<T> datas) {
        // 校验结果
        if (CollectionUtils.isEmpty(datas)) {
            // An empty or null list logs an error and returns 0.
            logger.error("[DraftData->delete]delete draftData param is null");
            return 0;
        }

        //批量根据类型分组数据
        Map<Class, List<T>> clz2DataMap = getMapDataGroupByClassType(datas);

        //循环数据分组集合
        for (Map.Entry<Class, List<T>> entry : clz2DataMap.entrySet()) {
            Class classType = entry.getKey();
            DataType dataType = mTableManager.getClassDataType(classType);

            //草稿数据才存在草稿日志，所以需要进行聚合主键值，分别处理
            if (dataType == DataType.DRAFT_BUSINESS) {
                // The cast requires draft-business elements to be FeadBase. Each group's rows are
                // deleted in one batch and then logged per category value.
                deleteByPrimaryKeyAndDataList(classType, (List<FeadBase>) entry.getValue());
                continue;
            }

            // Non-draft groups are deleted in one batch with no log.
            mFeadDao.delete(entry.getValue());
        }

        // Returns the input size, counting every element across all class groups.
        return datas.size();
    }

    /**
     * 聚合数据域的实体类型
     * @param datas 数据集合
     * @return
     */
    private <T> Map<Class, List<T>> getMapDataGroupByClassType(List<T> datas){
        // Groups by exact runtime class, so a subclass forms its own group and is looked up in the
        // table manager under its own class; within each group input order is kept.
        Map<Class, List<T>> clz2DataMap = new HashMap<>();
        //按数据的实际类型分组
        datas.forEach(e->{
            if(!clz2DataMap.containsKey(e.getClass())){
                clz2DataMap.put(e.getClass(),new ArrayList<>());
            }
            clz2DataMap.get(e.getClass()).add(e);
        });
        return clz2DataMap;
    }

    /**
     * （待验证）
     * 按条件查询并删除
     *
     * @param draftConditionDo
     * @return
     */
    @Override
    public int delete(FeadConditionDo draftConditionDo) {
        // Both checks run before any metadata lookup; a null condition or a null class throws
        // IllegalArgumentException.
        checkCondition(draftConditionDo);
        checkClassType(draftConditionDo.getClassType());
        DataType dataType = mTableManager.getClassDataType(draftConditionDo.getClassType());

        if (dataType == DataType.DRAFT_BUSINESS) {
            // Draft rows are loaded and deleted through the ORM so each can be logged. Other
            // tables are deleted by condition without being loaded.
            List<FeadBase> draftBases = queryBase(false,draftConditionDo);
            if (CollectionUtils.isEmpty(draftBases)) {
                return 0;
            }
            return deleteByPrimaryKeyAndDataList(draftConditionDo.getClassType(), draftBases);
        }

        return mFeadDao.deleteByCondition(draftConditionDo);
    }

    /**
     * 删除草稿日志表中的编辑记录
     */
    private void deleteDraftLog(int categoryType, long categoryValue, Class zClass, long id) {
        // Follows the same rules as the batch DELETE case for one row: an ADD entry is removed, an
        // UPDATE entry becomes DELETE, an existing DELETE entry is left as is, and with no entry a
        // new DELETE entry is written. Unlike the batch path, the version is not raised here.
        String tableName = mTableManager.getMappingTableName(zClass);
        FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, id);
        if (draftLogDdo != null) {
            // 处理添加后删除
            if (draftLogDdo.getCurdType() == CurdType.ADD.ordinal()) {
                mFeadDao.deleteDraftLog(draftLogDdo);
            } else if (draftLogDdo.getCurdType() == CurdType.UPDATE.ordinal()) {
                draftLogDdo.setCurdType(CurdType.DELETE.ordinal());
                mFeadDao.updateDraftLog(draftLogDdo);
            }
        } else {
            mFeadDao.updateDraftLog(genDraftLog(categoryType, categoryValue, id, tableName, CurdType.DELETE));
        }
    }

    /**
     * 根据相关条件查询一个分类的流动数据
     */
    @Override
    public <T> List<T> query(FeadConditionDo draftConditionDo) {
        // A plain query that does not set publish status on the rows.
        return queryBase(false, draftConditionDo);
    }

    @Override
    public <T> List<T> queryWithDataPublishStatus(boolean needSetPublishStatus, FeadConditionDo draftConditionDo) {
        return queryBase(needSetPublishStatus, draftConditionDo);
    }

    /**
     * 分页查询
     *
     * @param pageIndex 第几页
     * @param pageSize  每页个数
     */
    @Override
    public <T> FeadPageDo<T> query(FeadConditionDo draftConditionDo, int pageIndex, int pageSize) {
        // The private helper takes the page size before the page index, so the arguments are
        // swapped here on purpose.
        return queryBase(draftConditionDo, pageSize, pageIndex);
    }

    /**
     * 条件查询，返回单条数据
     *
     * @param feadConditionDo
     * @return
     */
    @Override
    public <T> T querySingle(FeadConditionDo feadConditionDo) {
        checkCondition(feadConditionDo);
        Class<?> classType = feadConditionDo.getClassType();
        //获取表名
        mTableManager.getMappingTableName(classType);
        // No publish status is set on the result, and the draft log is not consulted.
        return (T) mFeadDao.querySingle(feadConditionDo);
    }

    @Override
    public <T> T queryById(long id, Class zClass) {
        checkClassType(zClass);
        return queryByIdBase(id, zClass);
    }

    private <T> T queryByIdBase(long id, Class zClass) {
        // Builds an EQ condition on the mapped key field and returns the single match. The
        // null-class check is done by queryById, not here.
        String primaryKey = mTableManager.getMappingPrimaryKey(zClass);
        FeadConditionDo feadConditionDo = new FeadConditionDo(zClass);
        feadConditionDo.addAnd(Comparator.EQ, primaryKey, id);
        return (T) mFeadDao.querySingle(feadConditionDo);
    }

    /**
     * 查询条件下数据的总数
     *
     * @param feadConditionDo
     * @return
     */
    @Override
    public long count(FeadConditionDo feadConditionDo) {
        // Counts rows only; the draft log is not consulted and no class check is made here.
        return mFeadDao.getCount(feadConditionDo);
    }

    /**
     * Reads one page and the total count under the same condition. Publish status is set on
     * draft-business rows only when the class has a category type.
     */
    private <T> FeadPageDo<T> queryBase(FeadConditionDo feadConditionDo, int pageSize, int pageIndex) {
        // 检查输入参数是否合法
        checkCondition(feadConditionDo);
        Class<?> classType = feadConditionDo.getClassType();
        checkClassType(classType);
        String tableName = mTableManager.getMappingTableName(classType);
        List<?> dataList = mFeadDao.queryListByPage(feadConditionDo, pageIndex, pageSize);
        long recordCount = mFeadDao.getCount(feadConditionDo);

        DataType dataType = mTableManager.getClassDataType(classType);
        Integer categoryType = mTableManager.getCategoryType(classType);

        //判断是否是业务草稿表，更新草稿信息
        if (!CollectionUtils.isEmpty(dataList) && dataType == DataType.DRAFT_BUSINESS && categoryType != null) {
            setPublishStatus(categoryType, tableName, dataList);
        }

        // The page index and size are echoed back unchanged together with the total count.
        return new FeadPageDo<>(dataList, pageIndex, pageSize, recordCount);
    }

    private <T> List<T> queryBase(boolean needSetPublishStatus, FeadConditionDo draftConditionDo) {
        // 检查输入参数是否合法
        checkCondition(draftConditionDo);
        Class<?> classType = draftConditionDo.getClassType();
        checkClassType(classType);
        String tableName = mTableManager.getMappingTableName(classType);
        // The whole result is read in a single page of the default size.
        List<?> dataList = mFeadDao.queryListByIndex(draftConditionDo, 0, FeadConst.DEF_PAGE_SIZE);

        // Without the flag, the data type and category type are not even looked up.
        if (!needSetPublishStatus) {
            // Returns a new empty list instead of null when nothing matches, so callers can
            // iterate directly.
            return CollectionUtils.isEmpty(dataList) ? new ArrayList<>() : (List<T>) dataList;
        }
        DataType dataType = mTableManager.getClassDataType(classType);
        Integer categoryType = mTableManager.getCategoryType(classType);
        //判断是否是业务草稿表，更新草稿信息
        if (!CollectionUtils.isEmpty(dataList) && dataType == DataType.DRAFT_BUSINESS && categoryType != null) {
            setPublishStatus(categoryType, tableName, dataList);
        }

        // The rows are the same objects the DAO returned, now carrying publish status when it
        // applied.
        return CollectionUtils.isEmpty(dataList) ? new ArrayList<>() : (List<T>) dataList;
    }

    /**
     * 流动数据的新增查询
     */
    @Override
    public <T> List<T> queryAdd(Class classType, FeadCategory feadCategory) {
        // Returns full rows whose log entry for this category and table is ADD.
        return queryDraftBase(classType, feadCategory, CurdType.ADD);
    }

    /**
     * 流动数据的修改的查询
     */
    @Override
    public <T> List<T> queryUpdate(Class classType, FeadCategory feadCategory) {
        return queryDraftBase(classType, feadCategory, CurdType.UPDATE);
    }

    @Override
    public List<Long> queryDelete(Class classType, FeadCategory feadCategory) {
        // Deleted rows no longer exist in the table, so only their keys are returned, read from
        // the log.
        return queryDraftBaseIds(classType, feadCategory, CurdType.DELETE);
    }

    @Override
    public List<Long> queryAddIds(Class classType, FeadCategory feadCategory) {
        return queryDraftBaseIds(classType, feadCategory, CurdType.ADD);
    }

    @Override
    public List<Long> queryUpdateIds(Class classType, FeadCategory feadCategory) {
        return queryDraftBaseIds(classType, feadCategory, CurdType.UPDATE);
    }

    @Override
    public FeadPageDo queryModifyIds(Class classType, FeadCategory feadCategory, int pageIndex, int pageSize) {
        // Only draft-business classes are accepted; others throw IllegalArgumentException. The
        // page returned is the log page with its data replaced by key and CURD type pairs, so its
        // counts refer to log entries.
        String tableName = mTableManager.getMappingTableName(classType);
        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        FeadPageDo feadPageDo = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName, pageIndex, pageSize);
        List<FeadPrimaryValue> primaryValues = new ArrayList<>();
        feadPageDo.getData().forEach(feadLogDdo -> {
            FeadLogDdo logDdo = (FeadLogDdo)feadLogDdo;
            // Each key is narrowed to int for FeadPrimaryValue, and the CURD type stays as the
            // stored ordinal.
            primaryValues.add(new FeadPrimaryValue((int)logDdo.getPrimaryValue(), logDdo.getCurdType()));
        });
        feadPageDo.setData(primaryValues);
        return feadPageDo;
    }

    @Override
    public List<FeadPrimaryValue> queryModifyIds(Class classType, FeadCategory feadCategory) {
        String tableName = mTableManager.getMappingTableName(classType);
        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        // The default page reads every log entry for the category and table.
        FeadPageDo feadPageDo = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName, FeadConst.DEF_PAGE_INDEX, FeadConst.DEF_PAGE_SIZE);
        List<FeadPrimaryValue> primaryValues = new ArrayList<>();
        feadPageDo.getData().forEach(feadLogDdo -> {
            FeadLogDdo logDdo = (FeadLogDdo)feadLogDdo;
            // Same conversion as the paged version: int key and ordinal CURD type for each entry.
            primaryValues.add(new FeadPrimaryValue((int)logDdo.getPrimaryValue(), logDdo.getCurdType()));
        });
        return primaryValues;
    }

    /**
     * 获取流动数据。ADD，UPDATE
     */
    private <T> List<T> queryDraftBase(Class<T> classType, FeadCategory feadCategory, CurdType curdType) {
        // Works in two steps: it reads the keys of log entries with this CURD type for the
        // category and table, then loads those rows with one IN query.
        String tableName = mTableManager.getMappingTableName(classType);
        String primaryKey = mTableManager.getMappingPrimaryKey(classType);
        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName, curdType);
        List<Integer> primaryValues = new ArrayList<>();
        // Keys are narrowed to int before they are used in the IN condition.
        feadLogDdos.forEach(feadLogDdo -> primaryValues.add((int)feadLogDdo.getPrimaryValue()));
        // An empty key list returns early, so no IN query with an empty value list is built.
        if (primaryValues.isEmpty()) {
            return new ArrayList<>();
        }
        FeadConditionDo feadConditionDo = new FeadConditionDo(classType);
        feadConditionDo.addAnd(Comparator.IN, primaryKey, primaryValues);
        // Goes through query, so the rows come back without publish status set.
        return query(feadConditionDo);
    }

    /**
     * 获取数据集对应的主键值集合。
     * @param classType 数据类
     * @param feadCategory 数据域
     * @param curdType 草稿表数据状态
     * @return
     */
    private List<Long> queryDraftBaseIds(Class classType, FeadCategory feadCategory, CurdType curdType) {
        // Same log lookup as queryDraftBase, but returns the long keys themselves without loading
        // any rows.
        String tableName = mTableManager.getMappingTableName(classType);
        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName, curdType);
        List<Long> primaryValues = new ArrayList<>();
        feadLogDdos.forEach(feadLogDdo -> primaryValues.add(feadLogDdo.getPrimaryValue()));
        return primaryValues;
    }

    /**
     * 获取分类编辑的记录总数
     */
    @Override
    public long feadRecordCount(FeadCategory feadCategory, Class classType) {
        // Counts log entries for the category limited to this class's table, not rows in the
        // table.
        String tableName = mTableManager.getMappingTableName(classType);
        return mFeadDao.countDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName);
    }

    /**
     * 获取某一个分类数据域的总编辑记录
     */
    @Override
    public long feadRecordCount(FeadCategory feadCategory) {
        return mFeadDao.countDraftLog(feadCategory.getType(), feadCategory.getValue(), null);
    }

    /**
     * 清除某一个分类的编辑记录
     */
    @Override
    public void clearEditRecord(FeadCategory feadCategory, Class... excludeClass) {
        // A null varargs array means no exclusions. Each excluded class is turned into its table
        // name before the DAO clears the category's log entries.
        List<String> excludeTable = new ArrayList<>();
        if (excludeClass != null) {
            for (Class c : excludeClass) {
                String tableName = mTableManager.getMappingTableName(c);
                excludeTable.add(tableName);
            }
        }
        mFeadDao.clearDraftLogWithExclude(feadCategory.getType(), feadCategory.getValue(), excludeTable);
    }

    /**
     * 清除某一个分类的草稿记录
     */
    @Override
    public void releaseSuccess(FeadCategory feadCategory, Class classType) {
        // An empty mapped table name returns without clearing anything. Only log entries are
        // cleared; the rows themselves are not touched.
        String tableName = mTableManager.getMappingTableName(classType);
        if (StringUtils.isEmpty(tableName)) {
            return;
        }
        mFeadDao.clearDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName);
    }

    /**
     * 清除某一个分类数据域中所有的流动数据
     */
    @Override
    public void releaseSuccess(FeadCategory feadCategory) {
        mFeadDao.clearDraftLog(feadCategory.getType(), feadCategory.getValue(), null);
    }

    /**
     * 回滚数据
     *
     * @param datas
     * @param curdType
     */
    @Override
    public <T> void rollbackData(List<T> datas, CurdType curdType) {
        // A null or empty list throws. Rollback works on the rows only, and no log entry is read
        // or written here.
        if (FeadUtil.isEmpty(datas)) {
            logger.error("[FeadData] rollbackData data is null ");
            throw new IllegalArgumentException("rollbackData is nul");
        }
        // UPDATE rollback merges each object's values into the stored row. If its id is no longer
        // present, a plain save re-inserts it. The id is narrowed to int for the lookup.
        if (CurdType.UPDATE == curdType) {
            for (T val : datas) {
                Long primaryVal = getPrimaryValue(val);
                if(primaryVal == null){
                    throw new IllegalArgumentException("primary value is empty");
                }
                T exists = queryById(primaryVal.intValue(), val.getClass());
                if (exists != null) {
                    // merge copies the object's state onto the stored row in the session.
                    getSession().merge(val);
                } else {
                    getSession().save(val);
                }
            }
        } else if (CurdType.ADD == curdType) {
            for (T val : datas) {
                // ADD rollback inserts every object with save, with no existence check.
                getSession().save(val);
            }
        } else if (CurdType.DELETE == curdType) {
            // DELETE rollback removes the objects in one DAO batch; any other CURD type does
            // nothing.
            mFeadDao.delete(datas);
        }
    }

    /**
     * 设置流动状态
     */
    private void setPublishStatus(Object data, String tableName) {
        // Marks one row: 1 when its table has no log entry for its key, 0 when one exists,
        // whatever the entry's CURD type.
        if (data == null) {
            return;
        }
        if (!(data instanceof FeadBase)) {
            return;
        }
        FeadBase dataBase = (FeadBase)data;
        if (dataBase.dataType() != DataType.DRAFT_BUSINESS) {
            return;
        }
        Long primaryValue = getPrimaryValue(data);
        if (primaryValue == null) {
            return;
        }
        FeadLogDdo feadLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
        FeadUtil.setFieldValueByName(FeadConst.PUBLISH_STATUS, feadLogDdo == null ? 1 : 0, data);
    }

    /**
     * 数据库查询性能优化，设置流动状态
     */
    private void setPublishStatus(int categoryType, String tableName, List<?> datas) {
        // An empty or null list returns at once, so no log query is made.
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        // The logs are loaded once for each category value among the rows, which must be FeadBase.
        Set<Long> feadValues = new HashSet<>();
        // For example, rows in categories 4, 4 and 7 cost two log queries, not three.
        datas.stream().map(data -> ((FeadBase)data).categoryValue()).distinct().forEach(categoryValue -> {
            List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLogByTable(categoryType, categoryValue, tableName);
            if (!CollectionUtils.isEmpty(feadLogDdos)) {
                feadLogDdos.forEach(feadLogDdo -> feadValues.add(feadLogDdo.getPrimaryValue()));
            }
        });

        datas.forEach(data -> {
            if (!(data instanceof FeadBase)) {
                return;
            }
            Long primaryValue = getPrimaryValue(data);
            if (primaryValue != null) {
                // A key found in any loaded log entry gives 0, otherwise 1. Rows with a null or
                // zero key are left unchanged.
                FeadUtil.setFieldValueByName(FeadConst.PUBLISH_STATUS, feadValues.contains(primaryValue) ? 0 : 1, data);
            }
        });
    }

    /**
     * 获取表对应的主键值
     *
     * @param draftData
     * @return
     */
    private Long getPrimaryValue(Object draftData) {
        // Reads the mapped key field by name. The value must be Integer or Long, and any other
        // type throws FeadException.
        String primaryKey = mTableManager.getMappingPrimaryKey(draftData.getClass());
        Object primaryValue = FeadUtil.getFieldValueByName(primaryKey, draftData);
        if (primaryValue == null) {
            return null;
        }
        if (primaryValue instanceof Integer) {
            Integer value = (Integer)primaryValue;
            // A zero key counts as no key, so 0 and null both mean the row is not stored yet; this
            // is what sends rows to the add paths in the update methods.
            if (value == 0) {
                return null;
            }
            return value.longValue();
        } else if (primaryValue instanceof Long) {
            Long value = (Long)primaryValue;
            if (value == 0L) {
                return null;
            }
            return value;
        } else {
            throw new FeadException("primaryKey Type Error table:" + draftData.getClass().getName());
        }
    }

    private void checkCondition(FeadConditionDo draftConditionDo) {
        // Used by the query and delete-by-condition paths to fail early on a null condition.
        if (draftConditionDo == null) {
            logger.error("[FeaodData] DraftConditionDo is null");
            throw new IllegalArgumentException("DraftConditionDo is nul");
        }
    }

    private void checkClassType(Class zClass) {
        if (zClass == null) {
            logger.error("[FeaodData] ClassType empty");
            throw new IllegalArgumentException("ClassType empty");
        }
    }

    private void checkCategoryType(int categoryType) {
        // Rejects 0 as a category type with IllegalArgumentException.
        if (categoryType == 0) {
            logger.error("[FeaodData] categoryType empty");
            throw new IllegalArgumentException("categoryType empty");
        }

    }

    private void checkCategoryValue(long categoryValue) {
        // Rejects 0 as a category value with IllegalArgumentException.
        if (categoryValue == 0) {
            logger.error("[FeaodData] categoryValue empty");
            throw new IllegalArgumentException("categoryValue empty");
        }
    }

    /**
     * 检查数据类型
     *
     * @param dataType  数据类型
     * @param checkType 检查类型
     * @param needEqual 是否需要相等
     */
    private void checkDataType(DataType dataType, DataType checkType, boolean needEqual) {
        if (dataType == null) {
            logger.error("[FeaodData] the class data type is null ");
            throw new IllegalArgumentException("the class data type is null");
        }

        // needEqual true requires the type to equal checkType, and false requires it to differ.
        // For example, DRAFT_BUSINESS with needEqual true passes only for draft-business classes;
        // a null type always throws.
        boolean bOk = needEqual ? (dataType == checkType) : (dataType != checkType);
        if (!bOk) {
            logger.error("[FeaodData]the data type not fit use other interface ");
            throw new IllegalArgumentException("the data type not fit use other interface");
        }
    }
}
