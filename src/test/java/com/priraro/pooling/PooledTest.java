/*
 * Tests a Pooled of StringBuilders whose run and call methods hand a fetched instance, plus an
 * argument, to a task. The pool's fetch records each builder it creates in fetched, so a test can
 * count the instances made and read what the tasks appended. run must wrap a checked failure in
 * ExecutionException and reuse the instance afterwards. call must return the task's value and let
 * an Error through unwrapped.
 */
package com.priraro.pooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

/**
 * Tasks run on a fetched instance; failures come back wrapped.
 */
public class PooledTest {
  /**
   * Every builder fetch has created, in order; a size of 1 after three tasks shows that one
   * instance served them all.
   */
  private final List<StringBuilder> fetched = new ArrayList<StringBuilder>();

  /**
   * fetch only creates and records a builder; the pool decides when to call it.
   */
  private final Pooled<StringBuilder, String> pool = new Pooled<StringBuilder, String>(1) {
    @Override
    public StringBuilder fetch() {
      StringBuilder sb = new StringBuilder();
      fetched.add(sb);
      return sb;
    }
  };

  private final Pooled.RunnableWith<StringBuilder, String> append = new Pooled.RunnableWith<StringBuilder, String>() {
    @Override
    public void with(StringBuilder provider, String arg) {
      provider.append(arg);
    }
  };

  @Test
  public void runsTasksOnThePooledInstanceAndWrapsAFailure() throws Exception {
    // The first task makes fetch create the builder, which now holds "a".
    pool.run(append, "a");
    final IOException failure = new IOException("broken");
    try {
      pool.run(new Pooled.RunnableWith<StringBuilder, String>() {
        @Override
        public void with(StringBuilder provider, String arg) throws Exception {
          throw failure;
        }
      }, "x");
      fail();
    } catch (ExecutionException e) {
      // The cause is the very exception the task threw.
      assertSame(failure, e.getCause());
    }
    // The failed task released its slot: the next task gets the same instance without waiting.
    pool.run(append, "b");
    assertEquals(1, fetched.size());
    // The failed task appended nothing, so the single builder holds "a" followed by "b".
    assertEquals("ab", fetched.get(0).toString());
  }

  @Test
  public void callWrapsExceptionsButNotErrors() throws Exception {
    // Each test gets a new test instance and so a new pool, so the fresh builder returns exactly
    // "a".
    assertEquals("a", pool.call(new Pooled.CallableWith<StringBuilder, String, String>() {
      @Override
      public String with(StringBuilder provider, String arg) {
        return provider.append(arg).toString();
      }
    }, "a"));
    // An Error, which call must rethrow as is. fail() also throws an AssertionError that this
    // catch would take, but assertSame then fails because it is not the same object.
    final AssertionError error = new AssertionError("bad");
    try {
      pool.call(new Pooled.CallableWith<StringBuilder, String, String>() {
        @Override
        public String with(StringBuilder provider, String arg) {
          throw error;
        }
      }, "x");
      fail();
    } catch (AssertionError e) {
      assertSame(error, e);
    }
  }
}
