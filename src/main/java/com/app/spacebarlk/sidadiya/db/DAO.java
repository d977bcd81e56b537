/*
 * Static ORMLite helpers for insert, update, delete and filtered or sorted reads over any mapped
 * model class. init stores one shared DatabaseHelper in static fields. Each method then asks that
 * helper for a per-class Dao, builds a QueryBuilder and runs it. Errors are printed and turned
 * into 0, false or null instead of being thrown, so callers must read those values as failure or
 * no match. create and update first look up the row by the object's "id" field, so create inserts
 * only new ids and update changes only existing ones.
 */
package com.app.spacebarlk.sidadiya.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps a reference to the DatabaseHelper instance and offers
 * generic query helpers for the model classes.
 */
public class DAO<T>

{


    /**
     * Shared helper set by init and read by nearly every method here; until init succeeds it is
     * null, and only getAll and getAllOrderBy check for that before using it.
     */
    public static DatabaseHelper db;
    /**
     * Second reference to the same helper, assigned last in init; clear reads only this field and
     * returns false while it is null.
     */
    static DatabaseHelper ldb;
    /**
     * Writable SQLiteDatabase opened once in init and handed out by getTxn.
     */
    public static SQLiteDatabase txn;



    /**
     * Must run before the other methods. The helper comes from DatabaseManager, then its writable
     * database is opened, and ldb is set last; if an earlier step throws, the exception is dropped
     * and the later fields keep their previous values.
     */
    public static void init(Context c)
    {
        try {
            db = new DatabaseManager<DatabaseHelper>().getHelper(c);
            txn = db.getWritableDatabase();
            ldb = db;
        }
        catch (Exception e)
        {
        }

    }

    public void DAO(DatabaseHelper mdb)
    {

    }


    //CREATE
    public static <T> int create(T dao_object , Class<T> class_name)
    {

        try {
            Dao<T, String> gdao = db.getgdao(class_name);

            // getDeclaredField sees only fields declared on the object's own runtime class, not
            // inherited ones; a missing field gives NoSuchFieldException and an inaccessible one
            // gives IllegalAccessException, and both end in a return of 0.
            java.lang.reflect.Field id =  (dao_object.getClass().getDeclaredField("id"));
            int objectId = id.getInt(dao_object);

            // Existence check: an object with id 5 is inserted only if getById finds no row with
            // id 5. Otherwise 0 is returned and nothing is written, so 0 covers both "already
            // present" and failure.
            T existing = DAO.getById(objectId,class_name);

            if (existing == null)
                return gdao.create(dao_object);
            else
                return 0;

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }


    //UPDATE
    public static <T> int update(T dao_object, Class<T> class_name)
    {

        try {
            Dao<T, String> gdao = db.getgdao(class_name);

            java.lang.reflect.Field id =  (dao_object.getClass().getDeclaredField("id"));
            int objectId = id.getInt(dao_object);

            // Reverse of create: the update runs only when a row with this id already exists, so a
            // new object passed here is not inserted and yields 0.
            T existing = DAO.getById(objectId,class_name);

            if (existing != null)
                return gdao.update(dao_object);
            else
                return 0;

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static <T> int delete(T dao_object, Class<T> class_name)
    {

        try {
            Dao<T, String> gdao = db.getgdao(class_name);
            // ORMLite deletes by the object's id field; the result is the number of rows removed,
            // or 0 when the delete throws.
            return gdao.delete(dao_object);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns every row of the class's table, an empty list for an empty table, and null when init
     * has not set db or the query fails.
     */
    public static <T> List<T> getAll(Class<T> class_name)
    {
        if (db == null)
        {
            return null;
        }

        try {
            Dao<T, String> gdao = db.getgdao(class_name);

            return gdao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Raw-typed access to the per-class Dao, for callers that need operations not wrapped here;
     * null on SQLException.
     */
    public static <T> Dao<T, String> getdao(Class class_name)
    {

        try {
            return db.getgdao(class_name);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    // GET BY ID
    public static <T> T getById(int id, Class<T> class_name) {
        // Filters on a column literally named "id" and returns the first match, or null when no
        // row has that id; create and update decide on this null.
        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            queryBuilder.where().eq("id", id);
            return gdao.queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Instance method returning the static txn, so every DAO instance gets whatever init stored.
     */
    public SQLiteDatabase getTxn()
    {
        return txn;
    }

    // DEL ALL
    public static <T> boolean clear(Class<T> class_name) {

        // TableUtils.clearTable deletes every row but keeps the table; false means either init
        // never set ldb or the clear failed.
        if (ldb != null) {
            return ldb.clearTable(class_name);
        }
        return false;
    }


    /**
     * Reads MAX(id) as a raw string row. On an empty table MAX yields NULL, so values[0] is null
     * and 0 is returned; with ids 3 and 9 the first result is "9" and 9 is returned. A
     * SQLException also yields 0.
     */
    public static <T> int getMaxId(Class<T> class_name) {


        int count = 0;
        try {
            Dao<T, String> gdao = db.getgdao(class_name);


            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // selectRaw replaces the selected columns, so the prepared string is a SELECT MAX(id)
            // over the whole table.
            queryBuilder.selectRaw("MAX(id)");
            GenericRawResults<String[]> rawResults = gdao.queryRaw(queryBuilder.prepareStatementString());

            String[] values = rawResults.getFirstResult();
            if (values[0] !=null) {
                count = Integer.parseInt(values[0]);

            }

            Log.d("MAX ID", String.valueOf(count));

        }  catch (SQLException e) {
            e.printStackTrace();

        }

        return count;
    }


    //PARENT GENERIC METHOD
    public static  <T> T getByStringProperty(String property_key , String property_value , Class<T> class_name) {


        // Single equality filter that returns only the first matching row, or null; when several
        // rows share the value, the one returned follows SQLite's row order because no sort is
        // set.
        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            queryBuilder.where().eq(property_key, property_value);
            return gdao.queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static  <T> T getByTwoStringProperty(String property1_key , String property1_value ,
                                           String property2_key , String property2_value , Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // Both conditions must hold: key1="a" and key2="b" matches only rows that have both
            // values.
            queryBuilder.where().eq(property1_key, property1_value).
                    and().eq(property2_key, property2_value);

            return gdao.queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByIntProperty(String property_key , int property_value , Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // Unlike the single-row getters, this returns every match, an empty list when none
            // match, and null only on SQLException.
            queryBuilder.where().eq(property_key, property_value);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByBooleanProperty(String property_key , boolean property_value , Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // Same list behavior as getAllByIntProperty, with a boolean passed as the column
            // value.
            queryBuilder.where().eq(property_key, property_value);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByIntTwoProperty(String int_key_1 , int int_value_1 ,
                                                             String int_key_2 , int int_value_2 ,Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // Rows must match both int equalities.
            queryBuilder.where().eq(int_key_1, int_value_1).and().eq(int_key_2, int_value_2);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByIntAndStringProperty(String int_key_1 , int int_value_1 ,
                                                     String str_key_2 , String str_value_2 ,Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            queryBuilder.where().eq(int_key_1, int_value_1).and().eq(str_key_2, str_value_2);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static <T> List<T> getAllOrderBy(String asc_field , boolean isAscending ,Class<T> class_name) {

        try{
            // Along with getAll, this is the only query that returns null for a missing helper
            // instead of throwing.
            if (db == null) return  null;

            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // isAscending true sorts ascending, false sorts descending.
            queryBuilder.orderBy(asc_field, isAscending);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //PARENT GENERIC METHOD
    public static <T> List<T> getAllOrderByValue(String order_by_1 , boolean value_1 ,
                                                 String order_by_2 , boolean value_2 ,
                                                 Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // orderBy calls stack: the first field is the primary sort and the second only breaks
            // ties.
            queryBuilder.orderBy(order_by_1  , value_1);
            queryBuilder.orderBy(order_by_2 , value_2);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }



    //PARENT GENERIC METHOD
    public static <T> List<T> getAllOrderByValue(String order_by_1 , boolean value_1 ,
                                                 String order_by_2 , boolean value_2 ,
                                                 String order_by_3 , boolean value_3 ,
                                                 Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // Three-key form of the overload above; the keys apply in argument order.
            queryBuilder.orderBy(order_by_1 , value_1 );
            queryBuilder.orderBy(order_by_2 , value_2 );
            queryBuilder.orderBy(order_by_3  ,value_3);
            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }



    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByLimit(long limit , long offset ,Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();

            // offset skips rows and limit caps the count, so limit 10 with offset 20 returns rows
            // 21 to 30. No ORDER BY is set, so which rows those are follows SQLite's default
            // order.
            queryBuilder.offset(offset).limit(limit);

            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    public static <T> List<T> getAllByStringProperty(String property_key , String property_value
                                                    ,Class<T> class_name) {

        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();

            queryBuilder.where().eq(property_key  , property_value);

            return gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }



    //PARENT GENERIC METHOD
    public static <T> QueryBuilder getQueryBuilder(Class<T> class_name) {

        // Returns an unexecuted QueryBuilder for custom queries; the caller runs it through the
        // Dao from getdao for the same class.
        try{
            Dao<T,String> gdao = db.getgdao(class_name);
            return gdao.queryBuilder();

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }


    //PARENT GENERIC METHOD
    //filter by int property and order by value property
    public static <T> List<T> getAllByIntPropertyOrderByValue(String property_key, int property_value, String order_by_key, boolean property_order, Class<T> class_name) {

        try {
            Dao<T, String> gdao = db.getgdao(class_name);
            QueryBuilder<T, String> queryBuilder = gdao.queryBuilder();
            // The where clause selects rows with the int value first, and orderBy then sorts only
            // those rows.
            queryBuilder.where().eq(property_key, property_value);
            queryBuilder.orderBy(order_by_key, property_order);

            return  gdao.query(queryBuilder.prepare());

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }
}
