/*
 * Shared fixture for the draft tests: one Spring context and FeadData bean held in static fields,
 * plus helpers that save books and chapters, release a book's category and read back a log row by
 * class and id. startContext must run before any helper, because inTx and every helper use the
 * static feadData and tx it sets. Each test body runs through inTx in one transaction marked
 * rollback-only, so nothing a test writes is committed.
 */
package com.common.draft;

import com.common.draft.config.FeadBeanConfig;
import com.common.draft.example.Book;
import com.common.draft.example.Chapter;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.ddo.FeadLogDdo;

import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * One Spring context from the library's FeadBeanConfig for all tests, against the MariaDB that
 * config.properties names; each test runs in a caller's transaction that is rolled back.
 */
public abstract class FeadTestBase {
    protected static AnnotationConfigApplicationContext context;
    protected static FeadData feadData;
    private static TransactionTemplate tx;
    /** Marks this run's rows apart from those that other runs committed. */
    protected final String run = UUID.randomUUID().toString();

    @BeforeClass
    public static void startContext() {
        // The null check lets every subclass's @BeforeClass reuse the context that the first test
        // class in the JVM built, instead of starting another connection pool.
        if (context == null) {
            context = new AnnotationConfigApplicationContext(FeadBeanConfig.class);
            feadData = context.getBean(FeadData.class);
            tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
        }
    }

    protected static void inTx(Runnable body) {
        tx.executeWithoutResult(status -> {
            // Marking the transaction rollback-only before the body runs makes the template roll
            // back even when the body completes normally; an exception thrown by the body also
            // rolls back and reaches the test.
            status.setRollbackOnly();
            body.run();
        });
    }

    protected Book newBook(int pages) {
        Book book = new Book();
        book.setTitle(run);
        book.setPages(pages);
        feadData.update(book);
        return book;
    }

    /** A book whose own ADD log is released, so that it stands as published. */
    protected Book publishedBook() {
        Book book = newBook(1);
        // The release targets category (1, book id), the same one the book's ADD log was written
        // under.
        feadData.releaseSuccess(category(book));
        return book;
    }

    protected static Chapter newChapter(Book book) {
        Chapter chapter = new Chapter();
        chapter.setBookId(book.getId());
        feadData.update(chapter);
        return chapter;
    }

    protected static FeadCategory category(Book book) {
        // Type 1 matches both Book.categoryType and Chapter.categoryType, and the value is the
        // book id, which both classes report as categoryValue.
        return new FeadCategory(1, book.getId());
    }

    protected static FeadLogDdo log(Class<?> zClass, long id) {
        // The log is matched on the entity's simple class name and its id; the first row found is
        // returned, or null when none exists.
        List<FeadLogDdo> logs = feadData.query(new FeadConditionDo(FeadLogDdo.class)
                .addAnd(Comparator.EQ, "tableName", zClass.getSimpleName())
                .addAnd(Comparator.EQ, "primaryValue", id));
        return logs.isEmpty() ? null : logs.get(0);
    }

    protected static void assertLog(CurdType curdType, Class<?> zClass, long id) {
        FeadLogDdo log = log(zClass, id);
        if (curdType == null) {
            assertNull(log);
        } else {
            assertEquals(curdType.ordinal(), log.getCurdType());
        }
    }

    protected static void flushAndClear() {
        // The session's pending writes are flushed to the database first, then clear empties it,
        // so later reads load rows afresh rather than return cached objects.
        feadData.getSession().flush();
        feadData.getSession().clear();
    }
}
