/*
 * Exercises single and batch deletes through feadData inside inTx transactions and then checks,
 * with assertLog, which log is left for each row. A row still logged as ADD loses both the row and
 * its log. An updated or published row gets a DELETE log, and deleting a chapter also logs an
 * UPDATE for its book. The batch forms take ids, entities or a condition, and a Tag delete removes
 * the row without leaving a log.
 */
package com.common.draft;

import com.common.draft.example.Book;
import com.common.draft.example.Chapter;
import com.common.draft.example.Tag;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadConditionDo;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * Jobs 5 and 6: deleting one row and many.
 */
public class FeadDataDeleteTest extends FeadTestBase {

    @Test
    public void deleteDropsAddLogTurnsUpdateIntoDeleteAndLogsUnloggedRow() {
        inTx(() -> {
            Book added = newBook(1);
            // newBook gives the row an ADD log, so deleting it removes the row and drops that log;
            // null in assertLog means no log is left.
            feadData.delete(added);
            assertNull(feadData.queryById(added.getId(), Book.class));
            assertLog(null, Book.class, added.getId());

            Book updated = publishedBook();
            // The update leaves an UPDATE log, which the delete below turns into DELETE.
            feadData.update(updated);
            feadData.deleteById(Book.class, updated.getId());
            assertNull(feadData.queryById(updated.getId(), Book.class));
            assertLog(CurdType.DELETE, Book.class, updated.getId());

            Book published = publishedBook();
            // A published row with no log yet gets a fresh DELETE log.
            feadData.deleteById(Book.class, published.getId());
            assertLog(CurdType.DELETE, Book.class, published.getId());
        });
    }

    @Test
    public void deleteOfChildLogsItsMaster() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter chapter = newChapter(book);
            // Releasing clears the category's logs, so the chapter counts as published when it is
            // deleted.
            feadData.releaseSuccess(category(book));
            feadData.delete(chapter);
            assertLog(CurdType.DELETE, Chapter.class, chapter.getId());
            // The book is the chapter's master and gets an UPDATE log from the child's delete.
            assertLog(CurdType.UPDATE, Book.class, book.getId());
        });
    }

    @Test
    public void deleteManyAppliesTheLogRulesInBatches() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter published = newChapter(book);
            Chapter updated = newChapter(book);
            Chapter byCondition = newChapter(book);
            feadData.releaseSuccess(category(book));
            Chapter added = newChapter(book);
            feadData.update(updated);
            // Releasing with Book.class clears only the book's log, so the chapters keep theirs:
            // ADD for added and UPDATE for updated.
            feadData.releaseSuccess(category(book), Book.class);

            // Both rows go: added loses its ADD log, published gets DELETE, and the book is logged
            // as UPDATE again.
            assertEquals(2, feadData.deleteAll(Chapter.class, Arrays.asList(added.getId(), published.getId())));
            assertLog(null, Chapter.class, added.getId());
            assertLog(CurdType.DELETE, Chapter.class, published.getId());
            assertLog(CurdType.UPDATE, Book.class, book.getId());
            assertEquals(1, feadData.deleteAll(Arrays.asList(updated)));
            assertLog(CurdType.DELETE, Chapter.class, updated.getId());
            assertEquals(1, feadData.delete(new FeadConditionDo(Chapter.class).addAnd(Comparator.EQ, "id", byCondition.getId())));
            assertLog(CurdType.DELETE, Chapter.class, byCondition.getId());
            // Four logs: DELETE for published, updated and byCondition, plus the book's UPDATE;
            // added has none.
            assertEquals(4, feadData.feadRecordCount(category(book)));

            Tag tag = new Tag();
            feadData.update(tag);
            assertEquals(1, feadData.deleteAll(Tag.class, Arrays.asList(tag.getId())));
            // Flushing and clearing the session makes queryById read from the database instead of
            // the session cache.
            flushAndClear();
            assertNull(feadData.queryById(tag.getId(), Tag.class));
            assertLog(null, Tag.class, tag.getId());
            Tag kept = new Tag();
            feadData.update(kept);
            // A condition with no units is refused with IllegalArgumentException instead of
            // deleting every Tag, and the next line shows kept survived.
            assertThrows(IllegalArgumentException.class, () -> feadData.delete(new FeadConditionDo(Tag.class)));
            assertNotNull(feadData.queryById(kept.getId(), Tag.class));
        });
    }
}
