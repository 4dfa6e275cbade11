/*
 * Tests that FeadData.update stores entities together with the draft log rows kept beside them.
 * Each test runs inside FeadTestBase.inTx, so every row it writes is rolled back. The
 * single-entity tests check a log's change type, category and version for a new book, a book saved
 * twice, a released book, a deleted book and a chapter whose master is a book. A Tag, which
 * overrides none of the draft methods, must be stored with no log. The list test checks the count
 * returned, one log per master and the category's pending count.
 */
package com.common.draft;

import com.common.draft.example.Book;
import com.common.draft.example.Chapter;
import com.common.draft.example.Tag;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.ddo.FeadLogDdo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

/**
 * Jobs 1 and 2: saving one entity and many.
 */
public class FeadDataSaveTest extends FeadTestBase {

    @Test
    public void updateInsertsNewDraftRowWithAddLogUnderItsOwnKey() {
        inTx(() -> {
            Book book = newBook(10);
            // The title holds this run's random id, so reading it back by id shows the row was
            // stored under the id that update assigned.
            assertEquals(run, feadData.<Book>queryById(book.getId(), Book.class).getTitle());
            FeadLogDdo log = log(Book.class, book.getId());
            assertEquals(CurdType.ADD.ordinal(), log.getCurdType());
            // Category type 1 and a value equal to the book's own id come from Book.categoryType
            // and Book.categoryValue, and the log is expected to carry them.
            assertEquals(1, log.getCategoryType());
            assertEquals(book.getId(), log.getCategoryValue());
            // A fresh ADD log starts at version 0; the next test expects a second save of the same
            // book to raise it to 1.
            assertEquals(0, log.getVersion());
        });
    }

    @Test
    public void updateOfExistingRowBumpsItsLogOrLogsUpdate() {
        inTx(() -> {
            Book added = newBook(1);
            // Saving the still unreleased book again keeps its log as ADD rather than UPDATE, and
            // only the version moves from 0 to 1.
            feadData.update(added);
            assertEquals(CurdType.ADD.ordinal(), log(Book.class, added.getId()).getCurdType());
            assertEquals(1, log(Book.class, added.getId()).getVersion());

            // Once its ADD log is released, the book counts as published, so a change to it is
            // logged as UPDATE.
            Book published = publishedBook();
            published.setPages(2);
            feadData.update(published);
            assertLog(CurdType.UPDATE, Book.class, published.getId());
        });
    }

    @Test
    public void updateRefusesRowLoggedAsDeletedAndNull() {
        inTx(() -> {
            Book book = publishedBook();
            feadData.delete(book);
            // After the delete, update must refuse the book with FeadException.
            assertThrows(FeadException.class, () -> feadData.update(book));
            // The cast selects the single-entity overload, so null is rejected with
            // IllegalArgumentException instead of being taken as a list.
            assertThrows(IllegalArgumentException.class, () -> feadData.update((FeadBase) null));
        });
    }

    @Test
    public void updateOfChildLogsItsMaster() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter chapter = newChapter(book);
            assertLog(CurdType.ADD, Chapter.class, chapter.getId());
            // A chapter's category value is its bookId, so its log carries the book's id.
            assertEquals(book.getId(), log(Chapter.class, chapter.getId()).getCategoryValue());
            // Adding a child also logs its published master as UPDATE, through the book named by
            // Chapter.getMasterData.
            assertLog(CurdType.UPDATE, Book.class, book.getId());
        });
    }

    @Test
    public void updateWritesNonDraftWithoutLog() {
        inTx(() -> {
            Tag tag = new Tag();
            tag.setName(run);
            feadData.update(tag);
            assertNotNull(feadData.queryById(tag.getId(), Tag.class));
            // Passing null as the change type asserts that no log row exists for the tag.
            assertLog(null, Tag.class, tag.getId());
        });
    }

    @Test
    public void updateListSavesAndLogsByClassAndMasterOncePerCategory() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter existing = newChapter(book);
            // Releasing the category first means the count checked below holds only what this list
            // call logs.
            feadData.releaseSuccess(category(book));
            Chapter first = new Chapter();
            first.setBookId(book.getId());
            Chapter second = new Chapter();
            second.setBookId(book.getId());
            Tag tag = new Tag();
            existing.setTitle(run);

            // Four entities go in and four are saved, so the returned count includes the Tag even
            // though it gets no log.
            assertEquals(4, feadData.update(Arrays.asList(first, existing, second, tag)));
            assertLog(CurdType.ADD, Chapter.class, first.getId());
            assertLog(CurdType.ADD, Chapter.class, second.getId());
            assertLog(CurdType.UPDATE, Chapter.class, existing.getId());
            assertLog(CurdType.UPDATE, Book.class, book.getId());
            // Three chapters share one master, and the book must still end up with exactly one log
            // row.
            assertEquals(1, feadData.count(new FeadConditionDo(FeadLogDdo.class)
                    .addAnd(Comparator.EQ, "tableName", "Book").addAnd(Comparator.EQ, "primaryValue", book.getId())));
            assertNotNull(feadData.queryById(tag.getId(), Tag.class));
            assertLog(null, Tag.class, tag.getId());
            // The pending count is two ADD chapters, one UPDATE chapter and the book's UPDATE; the
            // Tag adds nothing.
            assertEquals(4, feadData.feadRecordCount(category(book)));
            assertEquals(0, feadData.update(new ArrayList<>()));
            Book newOne = new Book();
            Book newTwo = new Book();
            feadData.update(Arrays.asList(newOne, newTwo));
            // New books report categoryValue 0 until insert fills their ids, so each log must
            // carry its own generated id, not 0 and not the other book's.
            assertEquals(newOne.getId(), log(Book.class, newOne.getId()).getCategoryValue());
            assertEquals(newTwo.getId(), log(Book.class, newTwo.getId()).getCategoryValue());
        });
    }
}
