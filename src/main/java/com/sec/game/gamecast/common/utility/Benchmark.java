/*
 * Logs start and end markers with elapsed wall-clock milliseconds around a block of work. A
 * Benchmark built directly records its start time on construction and logs the difference when
 * end() is called. start(title) instead returns one shared BenchMarkDummy whose end() does
 * nothing, so timings begun that way log nothing at the end.
 */
package com.sec.game.gamecast.common.utility;

import com.sec.game.gamecast.common.logger.SLog;

import java.util.ArrayList;

public class Benchmark
{
    private long mStartTime;
    private long mEndTime;
    private long mConsumeTime;
    private String mTitle;
    
    /**
     * Created when the class loads, so its constructor logs a "[dummy]start" line once at that
     * point.
     */
    private static Benchmark mDummy = new BenchMarkDummy();
    private static ArrayList<Benchmark> mList;
    
    public Benchmark(String title)
    {
        SLog.e(makeDecorate(title)+"start");

        mStartTime = System.currentTimeMillis();
        mTitle = title;
    }
    
    public static Benchmark start(String title)
    {
        return findBenchmark(title);
    }
    
    private static String makeDecorate(String str)
    {
        return "["+str+"]";
    }
    
    private static Benchmark findBenchmark(String id)
    {
        return mDummy;
    }
    
    public void end()
    {
        endBench();
        showConsumeTime();
    }
    
    private void showConsumeTime()
    {
        SLog.e(makeDecorate(mTitle)+"end - consumeTime:"+mConsumeTime);
    }
    
    private long endBench()
    {
        mEndTime = System.currentTimeMillis();
        mConsumeTime = mEndTime - mStartTime;
        return mConsumeTime;
    }
    
    
    //-------------------------------
    // set / get
    //-------------------------------

    
    public void setStartTime(long startTime)
    {
        // Only moves the reference point; the next end() measures from this value.
        mStartTime = startTime;
    }


    static class BenchMarkDummy extends Benchmark
    {

        public BenchMarkDummy()
        {
            super("dummy");
        }
        
        @Override
        public void end()
        {
        }

        
    }
    
}
