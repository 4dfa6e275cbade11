/*
 * Covers the category-level log API. It lists pending adds, updates and deletes per class, counts
 * logs by category and class, and contrasts clearEditRecord with releaseSuccess. It also shows
 * rollbackData writing back, removing or inserting rows depending on the curd type. Each test runs
 * inside inTx, and books and chapters made by the FeadTestBase helpers fall in the category of
 * their book.
 */
package com.common.draft;

import com.common.draft.example.Book;
import com.common.draft.example.Chapter;
import com.common.draft.example.Tag;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadPrimaryValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * Jobs 7 to 10: pending changes of a category, their count, clear and release, roll back.
 */
public class FeadDataLogTest extends FeadTestBase {

    private static List<Long> ids(List<Chapter> chapters) {
        return chapters.stream().map(Chapter::getId).collect(Collectors.toList());
    }

    /**
     * Renders each change as key:curdType, comma-joined; the expected strings carry the curd type
     * as a number, 0 for the add, 1 for the update and 2 for the delete.
     */
    private static String changes(List<FeadPrimaryValue> values) {
        return values.stream().map(v -> v.getKeyValue() + ":" + v.getCurdType()).collect(Collectors.joining(","));
    }

    @Test
    public void pendingChangesAreListedByCurdType() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter updated = newChapter(book);
            Chapter deleted = newChapter(book);
            // After the release, updated and deleted count as published, so only chapters created
            // afterwards carry an ADD log.
            feadData.releaseSuccess(category(book));
            Chapter added = newChapter(book);
            feadData.update(updated);
            feadData.delete(deleted);
            FeadCategory category = category(book);

            assertEquals(Arrays.asList(added.getId()), ids(feadData.queryAdd(Chapter.class, category)));
            assertEquals(Arrays.asList(updated.getId()), ids(feadData.queryUpdate(Chapter.class, category)));
            assertEquals(Arrays.asList(added.getId()), feadData.queryAddIds(Chapter.class, category));
            assertEquals(Arrays.asList(updated.getId()), feadData.queryUpdateIds(Chapter.class, category));
            // queryDelete returns ids only, since the deleted rows no longer exist.
            assertEquals(Arrays.asList(deleted.getId()), feadData.queryDelete(Chapter.class, category));
            // Changes come back in log order: the add came first, then the update, then the
            // delete.
            assertEquals(added.getId() + ":0," + updated.getId() + ":1," + deleted.getId() + ":2",
                    changes(feadData.queryModifyIds(Chapter.class, category)));
            // Page 2 of size 2 skips two changes and returns only the delete, while the total
            // still counts all three.
            FeadPageDo page = feadData.queryModifyIds(Chapter.class, category, 2, 2);
            assertEquals(deleted.getId() + ":2", changes(page.getData()));
            assertEquals(3, page.getTotalCount());
        });
    }

    @Test
    public void pendingChangeListsRefuseNonDraftClasses() {
        // The category is built by hand outside the transaction; the calls below are expected to
        // reject Tag before using it.
        FeadCategory category = new FeadCategory(1, 1);
        inTx(() -> {
            assertThrows(IllegalArgumentException.class, () -> feadData.queryAdd(Tag.class, category));
            assertThrows(IllegalArgumentException.class, () -> feadData.queryUpdate(Tag.class, category));
            assertThrows(IllegalArgumentException.class, () -> feadData.queryAddIds(Tag.class, category));
            assertThrows(IllegalArgumentException.class, () -> feadData.queryUpdateIds(Tag.class, category));
            assertThrows(IllegalArgumentException.class, () -> feadData.queryDelete(Tag.class, category));
            assertThrows(IllegalArgumentException.class, () -> feadData.queryModifyIds(Tag.class, category));
            // String is not a mapped class at all and is rejected too, here through the paged
            // overload.
            assertThrows(IllegalArgumentException.class, () -> feadData.queryModifyIds(String.class, category, 1, 1));
        });
    }

    @Test
    public void pendingChangesAreCountedByClassAndCategory() {
        inTx(() -> {
            Book book = newBook(1);
            newChapter(book);
            newChapter(book);
            // This chapter belongs to a second book, so it falls in another category and is not
            // counted below.
            newChapter(newBook(2));
            // Counts by class give 2 chapters and 1 book; without a class, the category holds 3
            // logs.
            assertEquals(2, feadData.feadRecordCount(category(book), Chapter.class));
            assertEquals(1, feadData.feadRecordCount(category(book), Book.class));
            assertEquals(3, feadData.feadRecordCount(category(book)));
        });
    }

    @Test
    public void clearAndReleaseDropTheCategoryLogs() {
        inTx(() -> {
            Book book = newBook(1);
            Chapter chapter = newChapter(book);
            Book other = newBook(2);
            // The class given here is excluded, so the book's log is cleared while the chapter
            // keeps its ADD; the other book is in another category and keeps its log too.
            feadData.clearEditRecord(category(book), Chapter.class);
            assertLog(null, Book.class, book.getId());
            assertLog(CurdType.ADD, Chapter.class, chapter.getId());
            assertLog(CurdType.ADD, Book.class, other.getId());

            // The book's log was cleared, so this update logs UPDATE; releasing Chapter, or
            // unmapped String, leaves only that one log.
            feadData.update(book);
            feadData.releaseSuccess(category(book), Chapter.class);
            feadData.releaseSuccess(category(book), String.class);
            assertEquals(1, feadData.feadRecordCount(category(book)));
            feadData.releaseSuccess(category(book));
            assertEquals(0, feadData.feadRecordCount(category(book)));
            // Without a class, every log of the other book's category is dropped.
            feadData.clearEditRecord(category(other));
            assertLog(null, Book.class, other.getId());
        });
    }

    @Test
    public void rollbackRestoresAddsUpdatesAndDeletes() {
        inTx(() -> {
            Book kept = newBook(1);
            Book gone = newBook(2);
            // Clearing the session makes changed a separate instance, so kept still holds pages 1
            // for the rollback to write back.
            flushAndClear();
            Book changed = feadData.queryById(kept.getId(), Book.class);
            changed.setPages(5);
            feadData.update(changed);
            feadData.deleteById(Book.class, gone.getId());
            // UPDATE rollback saves the given instances back: kept returns to pages 1, and the
            // deleted gone comes back with pages 2.
            feadData.rollbackData(Arrays.asList(kept, gone), CurdType.UPDATE);
            flushAndClear();
            assertEquals(1, feadData.<Book>queryById(kept.getId(), Book.class).getPages());
            assertEquals(1, feadData.count(ofRunWithPages(2)));

            Book added = newBook(3);
            flushAndClear();
            // DELETE rollback removes the given rows, undoing their add.
            feadData.rollbackData(Collections.singletonList(added), CurdType.DELETE);
            assertNull(feadData.queryById(added.getId(), Book.class));
            Book again = new Book();
            again.setTitle(run);
            again.setPages(3);
            // ADD rollback inserts a new, unsaved instance, giving one run book with pages 3.
            feadData.rollbackData(Collections.singletonList(again), CurdType.ADD);
            assertEquals(1, feadData.count(ofRunWithPages(3)));
            // An empty list is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> feadData.rollbackData(new ArrayList<>(), CurdType.ADD));
        });
    }

    /**
     * Matches this run's books, by the run title from FeadTestBase, that have the given page
     * count.
     */
    private FeadConditionDo ofRunWithPages(int pages) {
        return new FeadConditionDo(Book.class)
                .addAnd(Comparator.EQ, "title", run)
                .addAnd(Comparator.EQ, "pages", pages);
    }
}
