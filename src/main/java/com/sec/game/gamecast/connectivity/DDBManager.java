/*
 * Wraps reads from several DynamoDB tables (updates, config, allowed and forbidden games,
 * recordable models and model specs) behind static methods that block the caller for a bounded
 * time and report through a Callback. Callers set credentials and region with initialize first.
 * Every request then builds a fresh mapper from those static fields via getMapperWithRegion. Each
 * request method runs its query as a Callable on a new jdeferred DefaultDeferredManager and waits
 * up to _timeout milliseconds with waitSafely. It reports INTERRUPT or TIMEOUT itself; otherwise
 * it attaches done and fail handlers to the settled promise, and failures reach the callback as a
 * DDBException with reason UNKNOWN.
 */
package com.sec.game.gamecast.connectivity;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.sec.game.gamecast.connectivity.model.DDBAllowedGame;
import com.sec.game.gamecast.connectivity.model.DDBConfig;
import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;
import com.sec.game.gamecast.connectivity.model.DDBModelSpec;
import com.sec.game.gamecast.connectivity.model.DDBRecordableModel;
import com.sec.game.gamecast.connectivity.model.DDBUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

/**
 * This class is created for accessing Amazon DynamoDB.
 */
public class DDBManager {

    private static final String TAG = "JORDAN_DDB";
    /**
     * Wait budget in milliseconds for each blocking query stage; at 5000 a caller waits at most
     * about five seconds per stage before getting TIMEOUT.
     */
    private static final long DEFAULT_TIMEOUT = 5000;
    /**
     * Credentials are shared by all requests and read each time a mapper is built, so a later
     * initialize changes every request that builds its mapper afterwards.
     */
    private static String _accessKey = "";
    private static String _secretKey = "";
    /**
     * Stays null until initialize or setRegion assigns it; most request tasks read it only when
     * the background task runs.
     */
    private static Regions _region;
    /**
     * Read when each request starts waiting, so setTimeout affects only requests whose wait begins
     * afterwards.
     */
    private static long _timeout = DEFAULT_TIMEOUT;

    public static long getTimeout() {
        return _timeout;
    }

    /**
     * No range check; the value goes straight to waitSafely in every request method.
     */
    public static void setTimeout(long timeout) {
        _timeout = timeout;
    }

    /**
     * To closely call with {code}getRegion{code}
     * calling this method at first is necessary
     * @param accessKey : Key value for AWS service
     * @param secretKey : Secret value for AWS service
     * @param region : DynamoDB region
     */
    public static void initialize(String accessKey, String secretKey, Regions region) {
        _accessKey = accessKey;
        _secretKey = secretKey;
        // Region can later be replaced on its own through setRegion without touching the
        // credentials.
        _region = region;
    }

    /**
     * Set the region you want to access dynamoDB.
     * @param region : DynamoDB region
     */
    public static void setRegion(Regions region) {
        _region = region;
    }
    public static Regions getRegion() {
        return _region;
    }

    /**
     * Builds a new client and mapper on every call, so nothing is cached or shared between
     * requests. It is called inside the background callables, so the credentials are read when the
     * task executes, not when the public method was entered.
     */
    private static DynamoDBMapper getMapperWithRegion(Regions region) {
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(new BasicAWSCredentials(_accessKey, _secretKey));
        ddbClient.setRegion(Region.getRegion(region));
        Log.v(TAG, "region set..." + region);
        return new DynamoDBMapper(ddbClient);
    }

    /**
     * Result sink for the request methods. On each path they invoke at most one of these methods,
     * on the thread that called the request method, after its wait ends; a null callback simply
     * receives nothing.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        void onFail(Throwable throwable);
    }

    /**
     * Queries update rows for the given device model and for the shared DEVICE_ALL key, both with
     * the same package, and returns the two result lists joined into one.
     */
    public static void getUpdateInfo(String model, String pkgName, final Callback<List<DDBUpdate>> callback) {
        DeferredManager deferredManager = new DefaultDeferredManager();
        DDBUpdate infoToQuery = new DDBUpdate(model, pkgName);
        // DEVICE_ALL rows apply regardless of model, so they are fetched alongside the
        // model-specific rows and appended to them.
        DDBUpdate defaultInfoToQuery = new DDBUpdate("DEVICE_ALL", pkgName);
        final DynamoDBQueryExpression<DDBUpdate> queryExpression = new DynamoDBQueryExpression<DDBUpdate>().withHashKeyValues(infoToQuery);
        final DynamoDBQueryExpression<DDBUpdate> defaultQueryExpression = new DynamoDBQueryExpression<DDBUpdate>().withHashKeyValues(defaultInfoToQuery);

        // when with two callables runs both concurrently and gives a master promise that resolves
        // once both finish, or rejects with a OneReject when one of them fails.
        Promise<MultipleResults, OneReject, MasterProgress> p = deferredManager.when(new Callable<PaginatedList<DDBUpdate>>() {
            public PaginatedList<DDBUpdate> call() {
                PaginatedList<DDBUpdate> result = getMapperWithRegion(_region).query(DDBUpdate.class, queryExpression);
                // loadAllResults fetches every page inside the background task, so iterating the
                // list later on the calling thread needs no further network reads.
                result.loadAllResults();
                return result;
            }
        }, new Callable<PaginatedList<DDBUpdate>>() {
            public PaginatedList<DDBUpdate> call() {
                PaginatedList<DDBUpdate> result = getMapperWithRegion(_region).query(DDBUpdate.class, defaultQueryExpression);
                result.loadAllResults();
                return result;
            }
        });

        try {
            // Blocks the calling thread for up to _timeout ms, 5000 by default. The promise may
            // still be pending afterwards, which the isPending check below detects.
            p.waitSafely(_timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();

            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));

            // Returning here keeps the callback from also getting a TIMEOUT or a result after
            // INTERRUPT.
            return;
        }

        // On timeout only the callback is told. Nothing here cancels the background queries, and
        // their results go nowhere because no handlers are attached to this promise.
        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {

            // The promise is already settled at this point, so then runs the matching handler at
            // once on this thread.
            p.then(new DoneCallback<MultipleResults>() {
                       @Override
                       public void onDone(MultipleResults result) {
                           List<DDBUpdate> ret = new ArrayList<>();
                           // MultipleResults iterates in the order the callables were passed to
                           // when, so model-specific rows come before DEVICE_ALL rows. For
                           // example, 2 model rows plus 3 DEVICE_ALL rows give a 5-element list.
                           for ( OneResult oneResult : result) {
                               ret.addAll((List<DDBUpdate>) oneResult.getResult());
                           }

                           if (callback != null)
                                callback.onSuccess(ret);
                       }
                   }, new FailCallback<OneReject>() {
                       @Override
                       public void onFail(OneReject oneResult) {
                           Log.i(TAG, "getUpdateInfo onFail oneResult : " + oneResult);
                           if (callback != null) {
                               Exception exception = null;
                               // A reject that is not an Exception leaves the cause null, but the
                               // failure is still reported with reason UNKNOWN.
                               if (oneResult.getReject() instanceof Exception)
                                   exception = (Exception) oneResult.getReject();

                               callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(exception));
                           }
                       }
                   }
            );

        }
    }

    /**
     * Loads the single config item whose key is built from the name default. When no item matches,
     * DynamoDBMapper.load returns null, and that null reaches onSuccess.
     */
    public static void getDefaultConfig(final Callback<DDBConfig> callback) {
        DeferredManager deferredManager = new DefaultDeferredManager();

        // The raw Promise type lets the typed done and fail handlers below attach without casts.
        Promise p = deferredManager.when(new Callable<DDBConfig>() {
            public DDBConfig call() {
                return getMapperWithRegion(_region).load(new DDBConfig("default"));
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        // Same timeout handling as the other request methods: the task keeps running and its
        // result is dropped.
        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {
            p.then(new DoneCallback<DDBConfig>() {
                       @Override
                       public void onDone(DDBConfig result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "getDefaultConfig exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );
        }

    }

    /**
     * Fixes the region at call time by passing the current _region to the private overload.
     * Methods that read _region inside their task instead use whatever value it holds when the
     * task runs.
     */
    public static void compareRecordablePackage(String pkgName, Callback<DDBAllowedGame> callback) {
        compareRecordablePackage(pkgName, callback, _region);
    }

    /**
     * The region is captured as a final parameter, so a setRegion during the wait does not affect
     * this request.
     */
    private static void compareRecordablePackage(final String pkgName, final Callback<DDBAllowedGame> callback, final Regions region) {
        DeferredManager deferredManager = new DefaultDeferredManager();

        Promise p = deferredManager.when(new Callable<DDBAllowedGame>() {
            public DDBAllowedGame call() {
                return comparePackage(pkgName, region);
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        // Only TIMEOUT is reported here; a late load result is never delivered.
        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {

            p.then(new DoneCallback<DDBAllowedGame>() {
                       @Override
                       public void onDone(DDBAllowedGame result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "compareRecordablePackage exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );

        }
    }

    /**
     * Load the DDBAllowedGame item for the given package name.
     */
    private static DDBAllowedGame comparePackage(String pkgName, Regions region) {
        // Returns null when the table has no row for that key, and onSuccess passes the null
        // through unchanged.
        return getMapperWithRegion(region).load(new DDBAllowedGame(pkgName));
    }

    /**
     * Reports the whole forbidden-games table in one list; see getAllForbiddenGamesList for how it
     * is read.
     */
    public static void getForbiddenGamesList(final Callback<List<DDBForbiddenGame>> callback) {
        DeferredManager deferredManager = new DefaultDeferredManager();

        Promise p = deferredManager.when(new Callable<List<DDBForbiddenGame>>() {
            public List<DDBForbiddenGame> call() {
                return getAllForbiddenGamesList(_region);
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        // A large table can make the full scan outlast _timeout, which ends in TIMEOUT even though
        // the scan continues in the background.
        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {

            p.then(new DoneCallback<List<DDBForbiddenGame>>() {
                       @Override
                       public void onDone(List<DDBForbiddenGame> result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "getForbiddenGamesList exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );

        }
    }

    /**
     * Like the single-package variant, this captures the current region before the task starts.
     */
    public static void compareRecordablePackages(List<String> stringList, Callback<List<DDBAllowedGame>> callback) {
        compareRecordablePackages(stringList, callback, _region);
    }

    /**
     * Look up each package from packageList in the allowed games table.
     * This method at first converts the packageList to DDBAllowedGame instances list, then batch-loads them.
     */
    private static void compareRecordablePackages(List<String> packageList, final Callback<List<DDBAllowedGame>> callback, final Regions region) {
        // Each package name becomes a key-only item that batchLoad uses as a lookup key. Duplicate
        // names produce duplicate keys in this list.
        final List<Object> list = new ArrayList<>();

        for(String string : packageList)
            list.add(new DDBAllowedGame(string));

        DeferredManager deferredManager = new DefaultDeferredManager();

        Promise p = deferredManager.when(new Callable<List<Object>>() {
            public List<Object> call() {
                Log.v(TAG, "now calling ... 1");
                // Only items belonging to TB_ALLOW_GAMES_GLB are kept from the batch result.
                // Packages with no row are absent from the list rather than present as null.
                return compareList(list, "TB_ALLOW_GAMES_GLB", region);
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {
            // The handler is typed List<DDBAllowedGame> while the task returns List<Object>. The
            // raw Promise lets this compile, and the elements are the items batchLoad mapped from
            // the allowed-games table.
            p.then(new DoneCallback<List<DDBAllowedGame>>() {
                       @Override
                       public void onDone(List<DDBAllowedGame> result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "compareRecordablePackages exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );
        }
    }

    /**
     * Batch-load the given items and return those loaded from the given table
     */
    private static List<Object> compareList(List<?> list, String tableName, Regions region) {
        // batchLoad groups the loaded items by table name. The cast only changes the list's static
        // element type for the call.
        Map<String, List<Object>> result = getMapperWithRegion(region).batchLoad((List<Object>) list);

        // A null map gives null, and a map without that table name also gives null from get. In
        // both cases the callback receives null instead of an empty list.
        return result == null ? null : result.get(tableName);
    }

    /**
     * Scan forbidden games table and return game list
     */
    private static List<DDBForbiddenGame> getAllForbiddenGamesList(Regions region) {
        // An empty scan expression matches every item, and loadAllResults pulls all pages before
        // returning. Read time therefore grows with the table size and counts against _timeout.
        PaginatedList<DDBForbiddenGame> paginatedList = getMapperWithRegion(region).scan(DDBForbiddenGame.class, new DynamoDBScanExpression());
        paginatedList.loadAllResults();

        return paginatedList;
    }

    /**
     * Get recordable(game available) model list
     */
    public static void getRecordableModel(String model, int os_ver, final Callback<List<DDBRecordableModel>> callback) {
        DeferredManager deferredManager = new DefaultDeferredManager();
        DDBRecordableModel infoToQuery = new DDBRecordableModel(model, os_ver);
        // Numeric equality on the range key: with os_ver 28, only items under this model's hash
        // key whose os_ver is exactly 28 match.
        Condition condition = new Condition().withAttributeValueList(new AttributeValue().withN(String.valueOf(os_ver))).withComparisonOperator(ComparisonOperator.EQ);
        // The hash key comes from the key fields set on infoToQuery. The range condition is bound
        // to the attribute named os_ver, so that name must match the table's range key.
        final DynamoDBQueryExpression<DDBRecordableModel> queryExpression = new DynamoDBQueryExpression<DDBRecordableModel>().withHashKeyValues(infoToQuery).withRangeKeyCondition("os_ver", condition);

        Promise p = deferredManager.when(new Callable<PaginatedList<DDBRecordableModel>>() {
            public PaginatedList<DDBRecordableModel> call() {
                PaginatedList<DDBRecordableModel> result = getMapperWithRegion(_region).query(DDBRecordableModel.class, queryExpression);
                result.loadAllResults();
                return result;
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        // On timeout the query keeps running in the background and its rows are discarded.
        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {
            p.then(new DoneCallback<List<DDBRecordableModel>>() {
                       @Override
                       public void onDone(List<DDBRecordableModel> result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "getRecordableModel exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );
        }
    }

    /**
     * Get device detailed spec from DDBModelSpec table
     */
    public static void getModelSpec(int spec_seq, final Callback<List<DDBModelSpec>> callback) {
        // Queries the spec table by hash key alone, so every item sharing that spec sequence is
        // returned, possibly none.
        DeferredManager deferredManager = new DefaultDeferredManager();
        DDBModelSpec infoToQuery = new DDBModelSpec(spec_seq);
        // With no range condition, all range values under this spec_seq are included.
        final DynamoDBQueryExpression<DDBModelSpec> queryExpression = new DynamoDBQueryExpression<DDBModelSpec>().withHashKeyValues(infoToQuery);

        Promise p = deferredManager.when(new Callable<PaginatedList<DDBModelSpec>>() {
            public PaginatedList<DDBModelSpec> call() {
                PaginatedList<DDBModelSpec> result = getMapperWithRegion(_region).query(DDBModelSpec.class, queryExpression);
                result.loadAllResults();
                return result;
            }
        });

        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {
            p.then(new DoneCallback<List<DDBModelSpec>>() {
                       @Override
                       public void onDone(List<DDBModelSpec> result) {
                           if (callback != null)
                                callback.onSuccess(result);
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           Log.i(TAG, "getModelSpec exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );
        }
    }
    
    /**
     * Get model spec from RecordableModel table then query into ModelSpec table
     */
    public static void getModelSpec(String model, int os_ver, final Callback<List<DDBModelSpec>> callback) {
        // get model spec info from DDBRecordableModel table
        // get exact spec sequence number and query into DDBModelSpec table
        // respond results

        DeferredManager deferredManager = new DefaultDeferredManager();
        // First stage: find the recordable-model row for this model and os_ver, the same query
        // that getRecordableModel builds.
        DDBRecordableModel infoToQuery = new DDBRecordableModel(model, os_ver);
        Condition condition = new Condition().withAttributeValueList(new AttributeValue().withN(String.valueOf(os_ver))).withComparisonOperator(ComparisonOperator.EQ);
        final DynamoDBQueryExpression<DDBRecordableModel> queryExpression = new DynamoDBQueryExpression<DDBRecordableModel>().withHashKeyValues(infoToQuery).withRangeKeyCondition("os_ver", condition);

        Promise p = deferredManager.when(new Callable<PaginatedList<DDBRecordableModel>>() {
            public PaginatedList<DDBRecordableModel> call() {
                PaginatedList<DDBRecordableModel> result = getMapperWithRegion(_region).query(DDBRecordableModel.class, queryExpression);
                result.loadAllResults();
                return result;
            }
        });

        // The first stage waits up to _timeout and the second stage waits again, so at the default
        // 5000 ms the caller can block about 10 seconds in total.
        try {
            p.waitSafely(_timeout);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
            return;
        }

        if (p.isPending()) {
            if (callback != null)
                callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
        } else {
            p.then(new DoneCallback<List<DDBRecordableModel>>() {
                       @Override
                       public void onDone(List<DDBRecordableModel> result) {
                           // Only the first matching row is used, and any others are ignored. An
                           // empty list ends in an UNKNOWN failure wrapping ZeroSizedResultSet
                           // instead of an empty success.
                           DDBRecordableModel ddbRecordableModel = result.size() == 0 ? null : result.get(0);
                           if (ddbRecordableModel == null) {
                               Log.i(TAG, "ddbRecordableModel size(0)");
                               if (callback != null)
                                    callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(new Exception("ZeroSizedResultSet")));
                           } else {
                               // The second stage runs inside the first stage's done handler,
                               // still on the calling thread, with its own manager and promise
                               // that shadow the outer ones.
                               DeferredManager deferredManager = new DefaultDeferredManager();
                               // The chosen row's spec sequence becomes the hash key for the
                               // ModelSpec query, the same lookup getModelSpec(int, Callback)
                               // performs.
                               DDBModelSpec infoToQuery = new DDBModelSpec(ddbRecordableModel.getSpecSeq());
                               final DynamoDBQueryExpression<DDBModelSpec> queryExpression = new DynamoDBQueryExpression<DDBModelSpec>().withHashKeyValues(infoToQuery);

                               Promise p = deferredManager.when(new Callable<PaginatedList<DDBModelSpec>>() {
                                   public PaginatedList<DDBModelSpec> call() {
                                       PaginatedList<DDBModelSpec> result = getMapperWithRegion(_region).query(DDBModelSpec.class, queryExpression);
                                       result.loadAllResults();
                                       return result;
                                   }
                               });

                               try {
                                   p.waitSafely(_timeout);
                               } catch (InterruptedException e1) {
                                   e1.printStackTrace();
                                   if (callback != null)
                                        callback.onFail(new DDBException().withReason(DDBException.Reason.INTERRUPT));
                                   // This return only leaves the done handler; no other callback
                                   // is pending at this point.
                                   return;
                               }

                               // A second-stage timeout is reported the same way as a first-stage
                               // one, so the callback cannot tell which stage timed out.
                               if (p.isPending()) {
                                   if (callback != null)
                                        callback.onFail(new DDBException().withReason(DDBException.Reason.TIMEOUT));
                               } else {
                                   p.then(new DoneCallback<List<DDBModelSpec>>() {
                                              @Override
                                              public void onDone(List<DDBModelSpec> result) {
                                                  if (callback != null)
                                                    callback.onSuccess(result);
                                              }
                                          }, new FailCallback<Exception>() {
                                              @Override
                                              public void onFail(Exception e) {
                                                  Log.i(TAG, "getModelSpec exception : " + e);
                                                  if (callback != null)
                                                    callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                                              }
                                          }
                                   );
                               }
                           }
                       }
                   }, new FailCallback<Exception>() {
                       @Override
                       public void onFail(Exception e) {
                           // The log text names getRecordableModel because this handler covers
                           // only a failure of the first-stage query. Second-stage failures log
                           // under getModelSpec.
                           Log.i(TAG, "getRecordableModel exception : " + e);
                           if (callback != null)
                                callback.onFail(new DDBException().withReason(DDBException.Reason.UNKNOWN).withException(e));
                       }
                   }
            );
        }
    }


}
