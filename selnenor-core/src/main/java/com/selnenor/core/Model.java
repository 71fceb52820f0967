/*
 * Reads and writes rows of the model table, turning each row map into a Model through
 * convertMapToObject and each Model back into a column map through convertObjectToMap. Selects
 * pass a one-entry map or a caller-built conditions map to the MySQL helper and convert what comes
 * back. Inserts and updates run in two steps: first the row without its three binary columns, then
 * those bytes, written by id through MySQL.updateBytesByConditions. An insert must therefore learn
 * the new id before its files can be stored. The flag lookups and reset helpers build on these
 * same pieces, and the resets change only objects in memory.
 */
package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.database.Util;
import com.selnenor.data.format.TimestampFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Row of the model table together with its static data-access methods. Every method catches and
 * logs its own exceptions and returns null, false or an empty or partial list instead of throwing.
 */
public class Model extends AuditableRecords {

    /**
     * Shared by all the static methods. Failures are logged at error level with full stack traces,
     * while timings and the outcome of each write go to debug.
     */
    static Logger logger = LogManager.getLogger(Model.class.getName());

    // ------------------------
    // Constants
    // ------------------------

    public static final String TABLE_NAME                   = "model";

    /**
     * Nothing in this class checks a model's type against these values; setType and the row
     * conversion accept any string.
     */
    public static final String RULE_MODEL_TYPE              = "RULE";
    public static final String TREE_MODEL_TYPE              = "TREE";
    public static final String CBR_MODEL_TYPE               = "CBR";
    public static final String NEURAL_NETWORK_TYPE          = "NEURAL_NETWORK";
    /**
     * Lists the four type constants above in a fixed order.
     */
    public static final String[] MODEL_TYPES = new String[] { RULE_MODEL_TYPE,
                                                            TREE_MODEL_TYPE,
                                                            CBR_MODEL_TYPE,
                                                            NEURAL_NETWORK_TYPE
                                                        };

    public static final String NODES                        = "nodes";
    public static final String EDGES                        = "edges";
    public static final String HEADER                       = "header";
    public static final String BODY                         = "body";

    // default values
    public static final Double DEFAULT_DOUBLE_VALUE         = -1.0;
    /**
     * A test fraction of 0.2 gives 5 folds through getNumberOfFolds.
     */
    public static final Double DEFAULT_TESTING_SIZE         = 0.2;   // 20%
    public static final String DEFAULT_STATUS               = "A";
    public static final String DEFAULT_PRIMARY_KEY          = "id";

    /**
     * These names are used both as map keys and as column names in SQL, so each must match its
     * column in the table exactly.
     */
    public static final String DATA_SOURCE_ID               = "dataSourceId";
    /**
     * NAME, TYPE and SUB_TYPE, together with DATA_SOURCE_ID and the audit column createdUserId,
     * are the five values used to find a newly inserted row's id, so a new model is found again by
     * these five values alone.
     */
    public static final String NAME                         = "name";
    public static final String DESCRIPTION                  = "description";
    public static final String STATUS                       = "status";
    public static final String TYPE                         = "type";
    public static final String SUB_TYPE                     = "subType";
    /**
     * The three IS_*_MODEL flags are written as 1 or 0 and queried with the value 1 by
     * getBestModel, getSelectedModel and getExplainedModel.
     */
    public static final String IS_BEST_MODEL                = "isBestModel";
    public static final String IS_SELECTED_MODEL            = "isSelectedModel";
    public static final String IS_EXPLAINED_MODEL           = "isExplainedModel";
    /**
     * isTrained and isTested are also written as 1 or 0, and resetTrainedAndTestedModel clears the
     * two together.
     */
    public static final String IS_TRAINED                   = "isTrained";
    public static final String IS_TESTED                    = "isTested";  
    public static final String CONFIGURATION                = "configuration";
    /**
     * CORRECT, INCORRECT, TOTAL and ACCURACY hold Double values, which resetModelPerformance sets
     * together to DEFAULT_DOUBLE_VALUE.
     */
    public static final String CORRECT                      = "correct";
    public static final String INCORRECT                    = "incorrect";
    public static final String TOTAL                        = "total";
    public static final String ACCURACY                     = "accuracy";
    public static final String PATH                         = "path";
    /**
     * TESTING_SIZE holds a Double such as DEFAULT_TESTING_SIZE. getNumberOfFolds turns such a
     * value into a fold count.
     */
    public static final String TESTING_SIZE                 = "testingSize";
    public static final String MODEL_STRING                 = "modelString";
    public static final String MODEL_JSON                   = "modelJSON";
    public static final String MODEL_GRAPH                  = "modelGraph";
    /**
     * MAIN_FILE, SECONDARY_FILE and ATTRIBUTES_HEADER name the binary columns. Each insert and
     * update method removes them from the row map and stores them in a separate byte update, and
     * the WithoutBinary selects return them as null.
     */
    public static final String MAIN_FILE                    = "mainFile";
    public static final String SECONDARY_FILE               = "secondaryFile";
    public static final String ATTRIBUTES_HEADER             = "attributesHeader";

    // ------------------------
    // Attributes
    // ------------------------

    private String     id;
    /**
     * Kept as a String even when the column is numeric, because convertMapToObject reads it
     * through toString.
     */
    private String     dataSourceId;
    private String     name;
    private String     description;
    private String     status;
    private String     type;
    private String     subType;
    /**
     * Boxed flags start as null on a new Model and stay null until they are set or read from a
     * row.
     */
    private Boolean    isBestModel;
    private Boolean    isSelectedModel;
    private Boolean    isExplainedModel;
    private Boolean    isTrained;
    private Boolean    isTested;
    private String     configuration;
    /**
     * The setters accept null, and convertObjectToMap passes a null count on to the row map
     * unchanged.
     */
    private Double     correct;
    private Double     incorrect;
    private Double     total;
    private Double     accuracy;
    private String     path;
    private Double     testingSize;
    private String     modelString;
    private String     modelJSON;
    private String     modelGraph;
    /**
     * The setters store the caller's array and the getters return that same array without copying,
     * so changing the array later changes what a following insert or update writes.
     */
    private byte[]     mainFile;
    private byte[]     secondaryFile;
    private byte[]     attributesHeader;

    // ------------------------
    // Getters & Setters
    // ------------------------

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }
    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }
    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Boolean getIsBestModel() {
        return isBestModel;
    }
    public void setIsBestModel(Boolean isBestModel) {
        this.isBestModel = isBestModel;
    }

    public Boolean getIsSelectedModel() {
        return isSelectedModel;
    }
    public void setIsSelectedModel(Boolean isSelectedModel) {
        this.isSelectedModel = isSelectedModel;
    }

    public Boolean getIsExplainedModel() {
        return isExplainedModel;
    }
    public void setIsExplainedModel(Boolean isExplainedModel) {
        this.isExplainedModel = isExplainedModel;
    }

    public Boolean getIsTrained() {
        return isTrained;
    }
    public void setIsTrained(Boolean isTrained) {
        this.isTrained = isTrained;
    }

    public Boolean getIsTested() {
        return isTested;
    }
    public void setIsTested(Boolean isTested) {
        this.isTested = isTested;
    }

    public String getConfiguration() {
        return configuration;
    }
    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public Double getCorrect() {
        return correct;
    }
    public void setCorrect(Double correct) {
        this.correct = correct;
    }

    public Double getIncorrect() {
        return incorrect;
    }
    public void setIncorrect(Double incorrect) {
        this.incorrect = incorrect;
    }

    public Double getTotal() {
        return total;
    }
    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getAccuracy() {
        return accuracy;
    }
    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public Double getTestingSize() {
        return testingSize;
    }
    public void setTestingSize(Double testingSize) {
        this.testingSize = testingSize;
    }

    public String getModelString() {
        return modelString;
    }
    public void setModelString(String modelString) {
        this.modelString = modelString;
    }

    public String getModelJSON() {
        return modelJSON;
    }
    public void setModelJSON(String modelJSON) {
        this.modelJSON = modelJSON;
    }

    public String getModelGraph() {
        return modelGraph;
    }
    public void setModelGraph(String modelGraph) {
        this.modelGraph = modelGraph;
    }

    public byte[] getMainFile() {
        return mainFile;
    }
    public void setMainFile(byte[] mainFile) {
        this.mainFile = mainFile;
    }

    public byte[] getSecondaryFile() {
        return secondaryFile;
    }
    public void setSecondaryFile(byte[] secondaryFile) {
        this.secondaryFile = secondaryFile;
    }

    public byte[] getAttributesHeader() {
        return this.attributesHeader;
    }
    public void setAttributesHeader(
        byte[] attributesHeader
    ) {
        this.attributesHeader = attributesHeader;
    }

    // ------------------------
    // Methods
    // ------------------------

    public static List<Model> selectAllObjects(
        Connection connection
    ){
        // Reads every column of every row, binaries included, so each returned Model carries its
        // files.
        List<Model> results = new ArrayList<Model>();

        try{
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumns(
                                                    TABLE_NAME,
                                                    connection
                                                );
            
            // process each input
            for(Map<String, Object> map: maps){
                // A row that fails conversion still adds a partly filled Model, because
                // convertMapToObject catches its own errors and returns what it has built.
                results.add(Model.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Returns the first matching row only, or null when none matches or the query fails.
     */
    public static Model selectObjectByCondition(
        String key,
        Object value,
        Connection connection
    ){
        Model result = null;

        try{

            // set condition
            Map<String, Object> conditions = new HashMap<String, Object>();
            // key must be a column name such as NAME or DATA_SOURCE_ID. The matching, including
            // how a null value is handled, is done inside MySQL.selectAllColumnsByConditions.
            conditions.put(key, value);
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    connection
                                                );
            
            // process each input
            if(maps.size() > 0){
                // The first row is taken in whatever order the helper returns the rows. No sorting
                // happens here, so callers cannot count on a particular row when several match.
                result = Model.convertMapToObject(maps.get(0));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Returns every matching row with its binaries. On an error, the rows converted before it are
     * returned.
     */
    public static List<Model> selectObjectsByCondition(
        String key,
        Object value,
        Connection connection
    ){

        // Starts empty, so a caller gets an empty list both when nothing matches and when the
        // query fails before any row is converted.
        List<Model> results = new ArrayList<Model>();

        try{

            // set condition
            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    connection
                                                );

            // process each input
            for(Map<String, Object> map: maps){
                // Binaries are kept on each Model, unlike in
                // selectObjectsByConditionWithoutBinary.
                results.add(Model.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Loads matching rows without the three binary columns. Each stage is timed and logged at
     * debug level.
     */
    public static List<Model> selectObjectsByConditionWithoutBinary(
        String key,
        Object value,
        Connection connection
    ){
        // Stays empty when either inner query fails, because those failures are caught and logged
        // without being rethrown.
        List<Model> results = new ArrayList<Model>();

        try{

            // define temporary timestamp
            Timestamp ts1 = new Timestamp(System.currentTimeMillis());
            
            // set conditions
            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);
            // Query Time is measured from here, so it covers both the SHOW COLUMNS lookup and the
            // SELECT.
            Timestamp ts3 = new Timestamp(System.currentTimeMillis());
            
            // exclude binary to be loaded
            String[] binaryColumnNames = new String[]{
                MAIN_FILE, SECONDARY_FILE, ATTRIBUTES_HEADER
            };

            // get filtered column names
            String columnNames = null;
            // The result set is closed in finally even when the lookup fails. Failures here are
            // logged only at debug level.
            ResultSet rsCN = null;
            // The inner try stops a failed column lookup from reaching the outer catch, so the
            // SELECT below still runs.
            try{
                
                // query to database
                String queryCN = new StringBuilder().append(
                    "SHOW COLUMNS FROM ").append(TABLE_NAME)
                        .append(" WHERE ").append("FIELD NOT IN (")
                            .append(Util.getArrayString(
                                    binaryColumnNames,
                                    true
                                ))
                        .append(");").toString();

                // The excluded names come from Util.getArrayString(binaryColumnNames, true) and go
                // into a NOT IN filter on the FIELD column of the SHOW COLUMNS output.
                rsCN = MySQL.executeQuery(
                    queryCN,
                    connection
                );

                // get list of column names
                List<String> cN = Util.convertResultSetToList(rsCN);
                // Joins the names with commas and no quoting, for example id,dataSourceId,name,
                // and this text becomes the SELECT column list.
                columnNames = String.join(",", cN);
                
            } catch (Exception e) {
                // Logged at debug only, so with debug off a failed lookup leaves no trace and
                // columnNames stays null.
                logger.debug(Log.getAllStackTraces(e));
            } finally{
                if(rsCN != null){
                    try{
                        rsCN.close();
                    }catch(Exception f){
                        logger.debug(Log.getAllStackTraces(f)); 
                    }
                }
            }

            // load all objects
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            // Declared outside the try so the finally block can reach them and close them.
            ResultSet rs = null;
            PreparedStatement ps = null;
            // The key is quoted through quoteIdentifier and the value goes in as a bound
            // parameter, so neither is spliced into the SQL text as raw input.
            try{
                
                // query to database
                String query = new StringBuilder()
                    .append("SELECT ").append(columnNames)
                        .append(" FROM ").append(TABLE_NAME)
                        .append(" WHERE ").append(quoteIdentifier(key))
                        .append(value == null ? " IS NULL" : " = ?")
                    .append(";").toString();
                
                // The statement and result set are closed in finally whether or not the query
                // succeeds.
                ps = connection.prepareStatement(query);
                // A null value gets no placeholder, because the query uses IS NULL, and SQL's =
                // NULL matches no row. For example, key name with value null gives WHERE `name` IS
                // NULL and binds nothing.
                if(value != null){
                    ps.setObject(1, value);
                }
                rs = ps.executeQuery();
                
                // get list of maps
                maps = Util.convertResultSetToMaps(rs);
                
            } catch (Exception e) {
                // A failed SELECT leaves maps empty, so the loop below adds nothing and an empty
                // list is returned.
                logger.debug(Log.getAllStackTraces(e));
            } finally{
                // rs is closed before ps, the reverse of the order in which they were created.
                if(rs != null){
                    try{
                        rs.close();
                    }catch(Exception f){
                        logger.debug(Log.getAllStackTraces(f)); 
                    }
                }
                if(ps != null){
                    try{
                        ps.close();
                    }catch(Exception f){
                        logger.debug(Log.getAllStackTraces(f)); 
                    }
                }
            }
            // ts4 minus ts3 spans the column lookup, the SELECT and the conversion of its result
            // set to maps.
            Timestamp ts4 = new Timestamp(System.currentTimeMillis());
            logger.debug(new StringBuilder()
                .append("\t").append("Query Time : ")
                .append(ts4.getTime()  - ts3.getTime())
                .append(" ms").toString());

            // process each input
            Timestamp ts5 = new Timestamp(System.currentTimeMillis());
            // The three binary keys are set to null so the returned models carry null files.
            // updateObject writes binaries only when both files are non-null, so saving one of
            // these models leaves the stored bytes untouched.
            for(Map<String, Object> map: maps){
                map.put(Model.MAIN_FILE, null);
                map.put(Model.SECONDARY_FILE, null);
                map.put(Model.ATTRIBUTES_HEADER, null);
                results.add(Model.convertMapToObject(map));
            }
            // Convert Time covers only the loop that turns maps into Model objects.
            Timestamp ts6 = new Timestamp(System.currentTimeMillis());
            logger.debug(new StringBuilder()
                .append("\t").append("Convert Time : ")
                .append(ts6.getTime()  - ts5.getTime())
                .append(" ms").toString());

            // define temporary timestamp
            Timestamp ts2 = new Timestamp(System.currentTimeMillis());
            // Model Loading Time starts from ts1, taken before the conditions map was built, so it
            // spans all the work above.
            logger.debug(new StringBuilder()
                .append("Model Loading Time : ")
                .append(ts2.getTime()  - ts1.getTime())
                .append(" ms").toString());

            // The separator line and the blank line close this call's block of debug output in the
            // log.
            logger.debug("------------------------------------------------------");
            logger.debug("");

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Same as the key/value version but with several conditions. Only the first row is returned.
     */
    public static Model selectObjectByCondition(
        Map<String, Object> conditions,
        Connection connection
    ){
        Model result = null;

        try{
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    connection
                                                );
            
            // process each input
            if(maps.size() > 0){
                // maps.get(0) runs only after the size check, so an empty result returns null
                // rather than throwing.
                result = Model.convertMapToObject(maps.get(0));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Passes the caller's conditions map unchanged to MySQL.selectAllColumnsByConditions and
     * converts every returned row, binaries included.
     */
    public static List<Model> selectObjectsByCondition(
        Map<String, Object> conditions,
        Connection connection
    ){
        List<Model> results = new ArrayList<Model>();

        try{
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    connection
                                                );

            // process each input
            for(Map<String, Object> map: maps){
                results.add(Model.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Returns models with null binaries, as the key/value overload does, but without the SHOW
     * COLUMNS step or the timing logs.
     */
    public static List<Model> selectObjectsByConditionWithoutBinary(
        Map<String, Object> conditions,
        Connection connection
    ){
        List<Model> results = new ArrayList<Model>();

        try{
            
            // load all objects
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    connection
                                                );

            // process each input
            for(Map<String, Object> map: maps){
                // The binaries are still read from the database here and only dropped afterwards.
                // Unlike the key/value overload, this one does not narrow the column list.
                map.put(Model.MAIN_FILE, null);
                map.put(Model.SECONDARY_FILE, null);
                map.put(Model.ATTRIBUTES_HEADER, null);
                results.add(Model.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Runs three steps in order: insert the row without its id or binaries, read the new id back
     * and store it on object, then write the files by that id. A false from the insert skips both
     * the lookup and the byte write.
     */
    public static Boolean insertObject(
        Model object,
        Connection connection
    ){
        // Ends as the row insert's result when either the main or the secondary file is null, and
        // as the byte update's result otherwise.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            // object must not be null, because the outcome logs below call object.getId() outside
            // the try.
            Map<String, Object> map = Model.convertObjectToMap(object);
            // Binary columns are left out of the row insert and written by a separate byte update.
            map.remove(MAIN_FILE);
            map.remove(SECONDARY_FILE);
            map.remove(ATTRIBUTES_HEADER);
            // The id is removed so the database assigns it. It is read back after the insert
            // through selectLastIdByConditions.
            map.remove("id");
            // The list holds a single map because insertRows takes a list of rows.
            maps.add(map);

            // insert object without binary
            result = MySQL.insertRows(
                TABLE_NAME,
                maps,
                connection
            );

            // get the latest primary key from the table
            if(result){
                // The new id is looked up by dataSourceId, name, type, subType and createdUserId.
                // Two models sharing all five values cannot be told apart, and the lookup returns
                // the latest id.
                String lastInsertedId = MySQL.selectLastIdByConditions(
                                    TABLE_NAME,
                                    new HashMap<String, Object>(){{
                                        // The double-brace initializer builds an anonymous HashMap
                                        // subclass whose initializer reads object. This capture is
                                        // allowed because the parameter is effectively final.
                                        put(DATA_SOURCE_ID, object.getDataSourceId());
                                        put(NAME, object.getName());
                                        put(TYPE, object.getType());
                                        put(SUB_TYPE, object.getSubType());
                                        // Uses the createdUserId that object holds, the same value
                                        // the row map carried into insertRows.
                                        put("createdUserId", object.getCreatedUserId());
                                    }},
                                    connection
                                );
                // The id is written back into the caller's object.
                object.setId(lastInsertedId);
            }

            // update binary of the inserted row
            if(result && (object.getMainFile() != null) &&
                (object.getSecondaryFile() != null)){
                
                // Keyed by the id just read back, so the bytes go to the row the lookup found.
                Map<String, Object> conditions = new HashMap<String, Object>(){{
                    put("id", object.getId());
                }};

                Map<String, byte[]> bytesMap = new HashMap<String, byte[]>();
                bytesMap.put(MAIN_FILE, object.getMainFile());
                bytesMap.put(SECONDARY_FILE, object.getSecondaryFile());
                // Only the two files are checked for null. attributesHeader may be null and is
                // passed on in bytesMap as it is.
                bytesMap.put(ATTRIBUTES_HEADER, object.getAttributesHeader());

                // update binary data by conditions
                result = MySQL.updateBytesByConditions(
                                                TABLE_NAME,
                                                conditions,
                                                bytesMap,
                                                connection
                                            );

            }else{
                // Reached when either file is null or when result is already false. In the first
                // case result stays true, so a model without files counts as inserted.
                logger.debug(new StringBuilder()
                    .append("MainFile and SecondaryFile of the ")
                    .append("Model ")
                    .append("id=").append(object.getId())
                    .append(" are NULL").toString());
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been succesfully inserted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been not succesfully inserted.").toString());
        }

        return result;
    }

    /**
     * Rows are inserted in one call, then binaries and ids are handled per object. The returned
     * value is whatever the last step for the last object produced.
     */
    public static Boolean insertObjects(
        List<Model> objects,
        Connection connection
    ){
        // Each object's id is written back into that object, as in insertObject.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            // Each map drops the id and the binaries just as in insertObject, and all the rows go
            // to insertRows in one list.
            for(Model object: objects){
                Map<String, Object> map = Model.convertObjectToMap(object);
                map.remove(MAIN_FILE);
                map.remove(SECONDARY_FILE);
                map.remove(ATTRIBUTES_HEADER);
                map.remove("id");
                maps.add(map);
            }

            // A false here skips every id lookup and byte write below, since each of them is
            // guarded by result.
            result = MySQL.insertRows(
                TABLE_NAME,
                maps,
                connection
            );

            // Models equal in the five lookup fields are read back from the last one, each
            // skipping the ids of the equal models inserted after it; each row then gets its own
            // binaries by id.
            Map<Map<String, Object>, Integer> laterEqualObjects = new HashMap<Map<String, Object>, Integer>();
            // Walks from last to first. Take objects A, B and C, where A and C share all five
            // lookup values: i=2 looks up C with offset 0 and gets the newest id; i=1 looks up B
            // with offset 0; i=0 merges A's conditions to a count of 2, so offset 1 skips C's id
            // and returns the one before it.
            for(int i = objects.size() - 1; i >= 0; i--){
                // Declared final so the double-brace initializers below can read it.
                final Model object = objects.get(i);

                // get the latest primary key from the table
                if(result){
                    // Maps with equal content make equal keys, because HashMap takes its equals
                    // and hashCode from its entries. Separate anonymous maps holding the same five
                    // values therefore count as one key in laterEqualObjects.
                    Map<String, Object> idConditions = new HashMap<String, Object>(){{
                                            put(DATA_SOURCE_ID, object.getDataSourceId());
                                            put(NAME, object.getName());
                                            put(TYPE, object.getType());
                                            put(SUB_TYPE, object.getSubType());
                                            put("createdUserId", object.getCreatedUserId());
                                        }};
                    String lastInsertedId = MySQL.selectLastIdByConditions(
                                        TABLE_NAME,
                                        idConditions,
                                        laterEqualObjects.merge(idConditions, 1, Integer::sum) - 1,
                                        connection
                                    );
                    // Ids are set in reverse list order. An object whose lookup is skipped keeps
                    // whatever id it already had.
                    object.setId(lastInsertedId);
                }

                // update binary
                if(result && (object.getMainFile() != null) &&
                    (object.getSecondaryFile() != null)){

                    Map<String, Object> conditions = new HashMap<String, Object>(){{
                        put("id", object.getId());
                    }};

                    Map<String, byte[]> bytesMap = new HashMap<String, byte[]>();
                    bytesMap.put(MAIN_FILE, object.getMainFile());
                    bytesMap.put(SECONDARY_FILE, object.getSecondaryFile());
                    bytesMap.put(ATTRIBUTES_HEADER, object.getAttributesHeader());

                    // update binary data by conditions
                    result = MySQL.updateBytesByConditions(
                                                    TABLE_NAME,
                                                    conditions,
                                                    bytesMap,
                                                    connection
                                                );

               }else{
                    // As in insertObject, this branch is also reached when result is already
                    // false.
                    logger.debug(new StringBuilder()
                        .append("MainFile and SecondaryFile of the ")
                        .append("Model ")
                        .append("id=").append(object.getId())
                        .append(" are NULL").toString());
                }
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been succesfully inserted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been not succesfully inserted.").toString());
        }

        return result;
    }

    /**
     * Writes the row first and the files second. Unlike insert, the id comes from object itself,
     * so no lookup is needed.
     */
    public static Boolean updateObject(
        Model object,
        Connection connection
    ){
        // Ends as updateRows's result when either file is null. When both files are present, a
        // false from updateRows is replaced by the byte update's result.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            // The map keeps every non-binary field, lastUpdatedUserId and lastUpdatedTimestamp
            // included, so those audit values are written exactly as the caller set them.
            Map<String, Object> map = Model.convertObjectToMap(object);
            map.remove(MAIN_FILE);
            map.remove(SECONDARY_FILE);
            map.remove(ATTRIBUTES_HEADER);
            // createdUserId and createdTimestamp are removed so an update never overwrites who
            // created the row or when. The id stays in the map.
            map.remove("createdUserId");
            map.remove("createdTimestamp");
            // A single map in a list, because updateRows takes its rows as a list.
            maps.add(map);

            // update object without binary
            result = MySQL.updateRows(
                TABLE_NAME,
                maps,
                connection
            );

            // update binary
            if((object.getMainFile() != null) &&
                (object.getSecondaryFile() != null)){
                
                // Here the binary update can match on id, because an existing row's id is known.
                Map<String, Object> conditions = new HashMap<String, Object>(){{
                    // object.getId() is read when this map is built, so the id must already be set
                    // on object before the call.
                    put("id", object.getId());
                }};

                Map<String, byte[]> bytesMap = new HashMap<String, byte[]>();
                bytesMap.put(MAIN_FILE, object.getMainFile());
                bytesMap.put(SECONDARY_FILE, object.getSecondaryFile());
                // attributesHeader is not checked, so a null one is passed along with the two
                // files.
                bytesMap.put(ATTRIBUTES_HEADER, object.getAttributesHeader());

                // update binary data by conditions
                result = MySQL.updateBytesByConditions(
                                                TABLE_NAME,
                                                conditions,
                                                bytesMap,
                                                connection
                                            );

            }else{
                logger.debug(new StringBuilder()
                    .append("MainFile and SecondaryFile of the ")
                    .append("Model ")
                    .append("id=").append(object.getId())
                    .append(" are NULL").toString());
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been succesfully updated.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been not succesfully updated.").toString());
        }

        return result;
    }

    /**
     * All rows are updated in one call, then binaries are written per object. The returned value
     * ends as the last step's result.
     */
    public static Boolean updateObjects(
        List<Model> objects,
        Connection connection
    ){
        // Ends as the byte update result of the last object that has both files, or as
        // updateRows's result when no object has both.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            // All maps go to a single updateRows call, and each keeps its id.
            for(Model object: objects){
                Map<String, Object> map = Model.convertObjectToMap(object);
                map.remove(MAIN_FILE);
                map.remove(SECONDARY_FILE);
                map.remove(ATTRIBUTES_HEADER);
                map.remove("createdUserId");
                map.remove("createdTimestamp");
                maps.add(map);
            }

            // update objects without binary
            result = MySQL.updateRows(
                TABLE_NAME,
                maps,
                connection
            );

            // Unlike insertObjects, result is not checked here. Files are written even when
            // updateRows returned false, and each byte update overwrites the previous result.
            for(Model object: objects){
                // update binary
                if((object.getMainFile() != null) &&
                    (object.getSecondaryFile() != null)){
                    
                    Map<String, Object> conditions = new HashMap<String, Object>(){{
                        put("id", object.getId());
                    }};

                    Map<String, byte[]> bytesMap = new HashMap<String, byte[]>();
                    bytesMap.put(MAIN_FILE, object.getMainFile());
                    bytesMap.put(SECONDARY_FILE, object.getSecondaryFile());
                    bytesMap.put(ATTRIBUTES_HEADER, object.getAttributesHeader());

                    // update binary data by conditions
                    result = MySQL.updateBytesByConditions(
                                                TABLE_NAME,
                                                conditions,
                                                bytesMap,
                                                connection
                                            );

                }else{
                    logger.debug(new StringBuilder()
                        .append("MainFile and SecondaryFile of the ")
                        .append("Model ")
                        .append("id=").append(object.getId())
                        .append(" are NULL").toString());
                }
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been succesfully updated.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been not succesfully updated.").toString());
        }

        return result;
    }

    /**
     * The whole object map, binaries included, is handed to deleteRows as one row.
     */
    public static Boolean deleteObject(
        Model object,
        Connection connection
    ){
        // The object map keeps the id, the binaries and the audit fields. Which of them locates
        // the row is decided inside MySQL.deleteRows.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = Model.convertObjectToMap(object);
            maps.add(map);

            result = MySQL.deleteRows(
                TABLE_NAME,
                maps,
                connection
            );
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been succesfully deleted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("id=").append(object.getId())
                .append(" has been not succesfully deleted.").toString());
        }

        return result;
    }

    public static Boolean deleteObjects(
        List<Model> objects,
        Connection connection
    ){
        // Returns the single result of one deleteRows call made for all rows.
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            for(Model object: objects){
                // Each object becomes a full map, binaries included, as in deleteObject.
                Map<String, Object> map = Model.convertObjectToMap(object);
                maps.add(map);
            }

            result = MySQL.deleteRows(
                TABLE_NAME,
                maps,
                connection
            );

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been succesfully deleted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("size=").append(objects.size())
                .append(" has been not succesfully deleted.").toString());
        }

        return result;
    }

    /**
     * The conditions map is passed as a single row to deleteRows.
     */
    public static Boolean deleteObjectsByCondition(
        Map<String, Object> conditions,
        Connection connection
    ){
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            // The caller's map is placed in the list directly, not copied.
            maps.add(conditions);

            result = MySQL.deleteRows(
                TABLE_NAME,
                maps,
                connection
            );

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        // conditions.toString() runs outside the try, so conditions must not be null.
        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("with conditions=").append(conditions.toString())
                .append(" has been succesfully deleted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("with conditions=").append(conditions.toString())
                .append(" has been not succesfully deleted.").toString());
        }

        return result;
    }

    /**
     * Builds a one-entry condition from key and value and deletes through deleteRows.
     */
    public static Boolean deleteObjectsByCondition(
        String key,
        Object value,
        Connection connection
    ){
        Boolean result = false;

        try {
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            Map<String, Object> conditions = new HashMap<String, Object>();
            // A null value is stored in the map as it is, and how it is matched is left to
            // MySQL.deleteRows.
            conditions.put(key, value);
            maps.add(conditions);

            result = MySQL.deleteRows(
                TABLE_NAME,
                maps,
                connection
            );

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if(result){
            logger.debug(new StringBuilder()
                .append("model ")
                .append("with condition=").append(key).append(":").append(value)
                .append(" has been succesfully deleted.").toString());
        }else{
            logger.debug(new StringBuilder()
                .append("model ")
                .append("with condition=").append(key).append(":").append(value)
                .append(" has been not succesfully deleted.").toString());
        }

        return result;
    }

    /**
     * Looks up the model flagged as best within the given data source.
     */
    public static Model getBestModel(
        DataSource dataSource,
        Connection connection
    ){
        Model result = null;

        try{
            Map<String, Object> conditions = new HashMap<String, Object>(){{
                // dataSource.getId() runs inside the initializer, so a null dataSource throws
                // NullPointerException there, which is caught below and makes the method return
                // null.
                put(DATA_SOURCE_ID, dataSource.getId());
                // Flags are compared with 1 because convertObjectToMap stores them as 1 or 0. Only
                // the first matching row is returned.
                put(IS_BEST_MODEL, 1);
            }};

            // Goes through the conditions overload, so the returned model carries its binaries.
            result = selectObjectByCondition(
                conditions,
                connection
                );
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Follows the same pattern as getBestModel, using the selected flag.
     */
    public static Model getSelectedModel(
        DataSource dataSource,
        Connection connection
    ){
        Model result = null;

        try{
            Map<String, Object> conditions = new HashMap<String, Object>(){{
                put(DATA_SOURCE_ID, dataSource.getId());
                // Only the first row with the selected flag is returned, or null when none
                // matches.
                put(IS_SELECTED_MODEL, 1);
            }};

            result = selectObjectByCondition(
                conditions,
                connection
                );
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Follows the same pattern as getBestModel, using the explained flag.
     */
    public static Model getExplainedModel(
        DataSource dataSource,
        Connection connection
    ){
        Model result = null;

        try{
            Map<String, Object> conditions = new HashMap<String, Object>(){{
                put(DATA_SOURCE_ID, dataSource.getId());
                // Only the first row with the explained flag is returned, or null when none
                // matches.
                put(IS_EXPLAINED_MODEL, 1);
            }};

            result = selectObjectByCondition(
                conditions,
                connection
                );
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * subType.getKey() supplies the value matched against the stored subType. A null subType
     * throws inside the initializer, the exception is caught, and null is returned.
     */
    public static Model getSpecificModel(
        DataSource dataSource,
        MasterCode subType,
        Connection connection
    ){
        Model result = null;

        try{
            Map<String, Object> conditions = new HashMap<String, Object>(){{
                put(DATA_SOURCE_ID, dataSource.getId());
                // Matches on the subType key within the data source. If several rows match, only
                // the first is returned.
                put(SUB_TYPE, subType.getKey());
            }};

            result = selectObjectByCondition(
                conditions,
                connection
                );
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }
    /**
     * Turns a test fraction into a fold count. For example, 0.2 gives 1/0.2 = 5 and 0.3 gives
     * 3.33, which rounds to 3. A null argument throws on unboxing, is logged, and null is
     * returned.
     */
    public static   Integer getNumberOfFolds(
        Double testingSize
    ){
        // Stays null when the division or the rounding throws. With 0, 1/0.0 is Infinity,
        // Math.round returns Long.MAX_VALUE, and the int cast keeps its low 32 bits, giving -1. A
        // value above 1 such as 2.0 gives 0.5, which rounds to 1, and a negative fraction gives a
        // negative count.
        Integer result = null;

        try{

            // k-fold
            result = (int)Math.round(1/testingSize);
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Clears the three flags on the object in memory only. Nothing is written until the model is
     * saved.
     */
    public static Boolean resetImportantModels(
        Model model
    ){
        Boolean result = false;

        try{

            // These setters cannot throw on a non-null model, so result is false only when model
            // is null.
            model.setIsBestModel(false);
            model.setIsSelectedModel(false);
            model.setIsExplainedModel(false);
            result = true;
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    public static Boolean resetTrainedAndTestedModel(
        Model model
    ){
        Boolean result = false;

        try{

            // Only isTrained and isTested change. The three selection flags and the performance
            // values are left as they are.
            model.setIsTrained(false);
            model.setIsTested(false);
            result = true;
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Sets the four performance values to DEFAULT_DOUBLE_VALUE (-1.0), in memory only.
     */
    public static Boolean resetModelPerformance(
        Model model
    ){
        Boolean result = false;

        try{

            // Saving the model through updateObject afterwards writes -1.0 into all four columns.
            model.setCorrect(DEFAULT_DOUBLE_VALUE);
            model.setIncorrect(DEFAULT_DOUBLE_VALUE);
            model.setTotal(DEFAULT_DOUBLE_VALUE);
            model.setAccuracy(DEFAULT_DOUBLE_VALUE);
            result = true;
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    // ------------------------
    // Helper Methods
    // ------------------------

    private static String quoteIdentifier(
        String identifier
    ){
        // Backticks inside the name are doubled so the name cannot close the quoted identifier
        // early. For example, a`b becomes `a``b`.
        return "`" + identifier.replace("`", "``") + "`";
    }

    private static Model convertMapToObject(
        Map<String, Object> map
    ){
        Model result = null;

        try{
            
            result = new Model();

            // id and dataSourceId go through toString, so numeric column values are accepted, but
            // a null in either throws. The catch then returns a Model with no fields set, not
            // null.
            result.setId(map.get("id").toString());
            result.setDataSourceId(map.get(DATA_SOURCE_ID).toString());
            // Each String cast needs a String value or null; null passes through unchanged.
            result.setName((String) map.get(NAME));
            result.setDescription((String) map.get(DESCRIPTION));
            result.setStatus((String) map.get(STATUS));
            result.setType((String) map.get(TYPE));
            result.setSubType((String) map.get(SUB_TYPE));
            // The casts require Boolean values for flags and Double values for the counts. A
            // different type throws ClassCastException, and the model comes back with only the
            // fields set before that point.
            result.setIsBestModel((Boolean) map.get(IS_BEST_MODEL));
            result.setIsSelectedModel((Boolean) map.get(IS_SELECTED_MODEL));
            result.setIsExplainedModel((Boolean) map.get(IS_EXPLAINED_MODEL));
            result.setIsTrained((Boolean) map.get(IS_TRAINED));
            result.setIsTested((Boolean) map.get(IS_TESTED));
            result.setConfiguration((String) map.get(CONFIGURATION));
            result.setCorrect((Double) map.get(CORRECT));
            result.setIncorrect((Double) map.get(INCORRECT));
            result.setTotal((Double) map.get(TOTAL));
            result.setAccuracy((Double) map.get(ACCURACY));
            result.setPath((String) map.get(PATH));
            result.setTestingSize((Double) map.get(TESTING_SIZE));
            result.setModelString((String) map.get(MODEL_STRING));
            result.setModelJSON((String) map.get(MODEL_JSON));
            result.setModelGraph((String) map.get(MODEL_GRAPH));
            // The arrays are stored without copying. For models from the WithoutBinary selects,
            // these keys hold null.
            result.setMainFile((byte[]) map.get(MAIN_FILE));
            result.setSecondaryFile((byte[]) map.get(SECONDARY_FILE));
            result.setAttributesHeader((byte[]) map.get(ATTRIBUTES_HEADER));
            // The audit fields go to setters inherited from AuditableRecords, and the two
            // timestamps pass through TimestampFormat.tsChecker before they are set.
            result.setCreatedUserId((String) map.get("createdUserId"));
            result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
            result.setLastUpdatedUserId((String) map.get("lastUpdatedUserId"));
            result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Flags are written as 1 or 0. All other fields are copied as they are, including nulls and
     * the three binaries.
     */
    private static Map<String, Object> convertObjectToMap(
        Model object
    ){
        // A null object makes the first getter throw after the map is created, so an empty map
        // comes back, not null. result is null only if creating the map itself fails.
        Map<String, Object> result = null;

        try{
            
            result = new HashMap<String, Object>();
            // The id is kept here. insertObject and insertObjects remove it, while the update and
            // delete methods keep it.
            result.put("id", object.getId());
            result.put(DATA_SOURCE_ID, object.getDataSourceId());
            result.put(NAME, object.getName());
            result.put(DESCRIPTION, object.getDescription());
            result.put(STATUS, object.getStatus());
            result.put(TYPE, object.getType());
            result.put(SUB_TYPE, object.getSubType());

            // Each flag is written as 1 or 0; a null flag is written as 0.
            if(Boolean.TRUE.equals(object.getIsBestModel())){
                result.put(IS_BEST_MODEL, 1);
            }else{
                result.put(IS_BEST_MODEL, 0);
            }

            if(Boolean.TRUE.equals(object.getIsSelectedModel())){
                result.put(IS_SELECTED_MODEL, 1);
            }else{
                result.put(IS_SELECTED_MODEL, 0);
            }

            if(Boolean.TRUE.equals(object.getIsExplainedModel())){
                result.put(IS_EXPLAINED_MODEL, 1);
            }else{
                result.put(IS_EXPLAINED_MODEL, 0);
            }

            if(Boolean.TRUE.equals(object.getIsTrained())){
                result.put(IS_TRAINED, 1);
            }else{
                result.put(IS_TRAINED, 0);
            }

            if(Boolean.TRUE.equals(object.getIsTested())){
                result.put(IS_TESTED, 1);
            }else{
                result.put(IS_TESTED, 0);
            }

            // Null fields are put as null, which HashMap allows, so each key is present even when
            // its field is unset.
            result.put(CONFIGURATION, object.getConfiguration());
            result.put(CORRECT, object.getCorrect());
            result.put(INCORRECT, object.getIncorrect());
            result.put(TOTAL, object.getTotal());
            result.put(ACCURACY, object.getAccuracy());
            result.put(PATH, object.getPath());
            result.put(TESTING_SIZE, object.getTestingSize());
            result.put(MODEL_STRING, object.getModelString());
            result.put(MODEL_JSON, object.getModelJSON());
            result.put(MODEL_GRAPH, object.getModelGraph());
            // The binaries go into the map here. The insert and update methods remove them again,
            // while deleteObject and deleteObjects pass them on to deleteRows.
            result.put(MAIN_FILE, object.getMainFile());
            result.put(SECONDARY_FILE, object.getSecondaryFile());
            result.put(ATTRIBUTES_HEADER, object.getAttributesHeader());
            // updateObject and updateObjects remove createdUserId and createdTimestamp, while the
            // insert methods keep them.
            result.put("createdUserId", object.getCreatedUserId());
            result.put("createdTimestamp", object.getCreatedTimestamp());
            result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
            result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());
            
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }
}
