/*
 * Merges several list adapters into one list of sections, each an optional title adapter followed
 * by a content adapter, kept in insertion order and matched by a string id. getCount,
 * getItemViewType and getView walk the sections in the same order with the same rule for when
 * title rows count, so each list position resolves to one adapter and a local position in it. Each
 * section holds an index that yields two view types. The index given to each id is remembered
 * across removal, and when the id is added again the former index is reused if no other section
 * holds it.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSectionsAdapter2 extends BaseAdapter {
    /**
     * Lower bound for the view type count set in the constructor.
     */
    private static final int VIEW_TYPE_COUNT_DEFAULT = 200;

    private Context context;
    private final List<Section> sections = new ArrayList<Section>();
    /**
     * Fixed once in the constructor and returned unchanged by getViewTypeCount.
     */
    private int numberOfViewType;
    /**
     * Set to the chosen index and then advanced in updateOrAddSection; the index itself comes from
     * findFreeViewTypeIndex.
     */
    private int currentViewTypeIndex = 0;
    /**
     * The view type index each section id was last given.
     */
    private final Map<String, Integer> viewTypeIndexBySectionId = new HashMap<String, Integer>();

    public MultiSectionsAdapter2(Context context) {
        // A guess of 50 sections gives 100, so this constructor always ends up with the floor of
        // 200 view types.
        this(context, 50);
    }

    public MultiSectionsAdapter2(Context context, int numberOfSectionGuessed) {
        this.context = context;
        int numberOfViewType = numberOfSectionGuessed * 2;
        // A guess of 120 gives 240, which reaches the floor and gains a margin of 50 for 290
        // types; a guess of 50 gives 100 and falls back to 200.
        this.numberOfViewType = numberOfViewType >= VIEW_TYPE_COUNT_DEFAULT ? numberOfViewType + 50 : VIEW_TYPE_COUNT_DEFAULT;
    }

    public void updateOrAddSection(String sectionId, Adapter titleAdapter, boolean forceToShowTitle, Adapter sectionAdapter) {
        // A new id takes a free index, recorded against the id; null or empty content adapters are
        // accepted both for new and for existing sections.
        Section section = findSection(sectionId);
        if (section == null) {
            currentViewTypeIndex = findFreeViewTypeIndex(viewTypeIndexBySectionId.get(sectionId));
            viewTypeIndexBySectionId.put(sectionId, currentViewTypeIndex);
            section = new Section(sectionId, currentViewTypeIndex, titleAdapter, forceToShowTitle, sectionAdapter);
            sections.add(section);
            currentViewTypeIndex++;
        } else {
            // A null title keeps the section's current title adapter, while the content adapter is
            // replaced even by null.
            if (titleAdapter != null) {
                section.setTitleAdapter(titleAdapter);
            }
            section.setForceToShowTitle(forceToShowTitle);
            section.setContentAdapter(sectionAdapter);
        }
    }

    /**
     * An id added again gets its former index back while no section holds it, so the rows the
     * list recycles for those view types come from the same kind of adapter.
     */
    private int findFreeViewTypeIndex(Integer formerIndex) {
        // The former index is tried first, then 0, 1, 2 and so on.
        for (int index = formerIndex == null ? 0 : -1; ; index++) {
            // For example, with sections on indexes 0 and 2 and a former index of 0, step -1 tries
            // 0, step 0 tries 0 again, and step 1 finds 1 free. Without a former index the search
            // starts at 0 and returns the lowest index no section holds.
            int candidate = index < 0 ? formerIndex : index;
            boolean used = false;
            for (Section section : sections) {
                if (section.getViewTypeIndex() == candidate) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return candidate;
            }
        }
    }

    /**
     * Returns the first section whose id equals the given one, or null; ids stored in sections
     * must not be null, since equals is called on them.
     */
    public Section findSection(String sectionId) {
        for (Section section : sections) {
            if (section.getSectionId().equals(sectionId)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Title rows count when the content adapter has rows, or when it is null or empty but
     * forceToShowTitle is set. For example, sections with title 1 and content 3, title 1 and
     * content 0 unforced, and title 1 and content 2 give 4 + 0 + 3 = 7.
     */
    @Override
    public int getCount() {
        int totalCount = 0;
        for (Section section : sections) {
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    totalCount = totalCount + section.getTitleAdapter().getCount();
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    totalCount = totalCount + section.getTitleAdapter().getCount();
                }
            }

            if (section.getContentAdapter() != null) {
                totalCount = totalCount + section.getContentAdapter().getCount();
            }
        }
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section owns two view types: even for its title rows, odd for its content rows.
        int totalCount = 0;
        for (Section section : sections) {
            // Worked out with the same rule as getCount, so positions here line up with the count
            // the list was given.
            int titleCount;
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            }

            if (position >= totalCount && position <= (totalCount + titleCount - 1)) {
                // For example, a section with index 3 gives its title rows type 6 and its content
                // rows type 7.
                return section.getViewTypeIndex() * 2;
            } else {
                totalCount = totalCount + titleCount;
            }

            int contentCount;
            if (section.getContentAdapter() != null) {
                contentCount = section.getContentAdapter().getCount();
            } else {
                contentCount = 0;
            }

            if (position >= totalCount && position <= (totalCount + contentCount - 1)) {
                return section.getViewTypeIndex() * 2 + 1;
            } else {
                totalCount = totalCount + contentCount;
            }
        }
        // A position at or past getCount() matches no section and yields -1.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return numberOfViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a first section of title 1 and content 3 (rows 0 to 3), row 5 lands in a second
        // section with title 1: totalCount is 4, its title covers row 4, and its content adapter
        // gets local position 0.
        int totalCount = 0;
        for (Section section : sections) {
            int titleCount;
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            }

            if (position >= totalCount && position <= (totalCount + titleCount - 1)) {
                // A positive titleCount means the title adapter is present, so it can be called
                // here.
                return section.getTitleAdapter().getView(position - totalCount, convertView, parent);
            } else {
                totalCount = totalCount + titleCount;
            }

            int contentCount;
            if (section.getContentAdapter() != null) {
                contentCount = section.getContentAdapter().getCount();
            } else {
                contentCount = 0;
            }

            if (position >= totalCount && position <= (totalCount + contentCount - 1)) {
                return section.getContentAdapter().getView(position - totalCount, convertView, parent);
            } else {
                totalCount = totalCount + contentCount;
            }
        }
        // Past the last row, the recycled view is handed back unchanged.
        return convertView;
    }

    /**
     * Drops every section's adapters but keeps the sections, ids and indexes, so getCount returns
     * 0 and a later updateOrAddSection with the same id fills the section in place.
     */
    public void clear() {
        for (Section section : sections) {
            section.setTitleAdapter(null);
            section.setContentAdapter(null);
        }
    }

    /**
     * The id's entry in viewTypeIndexBySectionId stays, so adding the id again tries its former
     * index first; the break stops the for-each right after the list changes.
     */
    public void removeSection(String sectionId) {
        for (Section section : sections) {
            if (section.getSectionId().equals(sectionId)) {
                sections.remove(section);
                break;
            }
        }
    }

    /**
     * One section's id, its view type index, its two adapters and the flag that decides whether
     * the title shows without content.
     */
    public class Section {
        private String sectionId;
        /**
         * Title rows use viewTypeIndex * 2 and content rows viewTypeIndex * 2 + 1.
         */
        private int viewTypeIndex;
        private Adapter titleAdapter;
        /**
         * When true, title rows are shown even if the content adapter is null or empty.
         */
        private boolean forceToShowTitle = false;
        private Adapter contentAdapter;

        public Section(String sectionId, int viewTypeIndex, Adapter titleAdapter, boolean forceToShowTitle, Adapter contentAdapter) {
            this.sectionId = sectionId;
            this.viewTypeIndex = viewTypeIndex;
            this.titleAdapter = titleAdapter;
            this.forceToShowTitle = forceToShowTitle;
            this.contentAdapter = contentAdapter;
        }

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public int getViewTypeIndex() {
            return viewTypeIndex;
        }

        public void setViewTypeIndex(int viewTypeIndex) {
            this.viewTypeIndex = viewTypeIndex;
        }

        public Adapter getContentAdapter() {
            return contentAdapter;
        }

        public void setContentAdapter(Adapter contentAdapter) {
            this.contentAdapter = contentAdapter;
        }

        public Adapter getTitleAdapter() {
            return titleAdapter;
        }

        public void setTitleAdapter(Adapter titleAdapter) {
            this.titleAdapter = titleAdapter;
        }

        public boolean isForceToShowTitle() {
            return forceToShowTitle;
        }

        public void setForceToShowTitle(boolean forceToShowTitle) {
            this.forceToShowTitle = forceToShowTitle;
        }
    }
}
