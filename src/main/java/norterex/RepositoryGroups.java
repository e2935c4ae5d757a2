/*
 * Keeps a tree of repositories and nested groups in memory and mirrors it in a config section
 * tree, so the saved structure matches the in-memory one. Two maps hold the tree:
 * groupOfRepository maps each repository to its group, and repositoriesByGroup maps each group to
 * its repository set, with the null key standing for the top level. Most tree changes run inside
 * the config's write lock and tell listeners afterwards, from a copy of the listener list.
 * Construction reads the nested 'structure' section, or converts the older flat 'repositories',
 * 'groups' and 'mapping' sections into it, and then restores the recently used list. Each move or
 * removal updates both maps and also moves the node's config entry between parent sections.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syntevo.q.core.prop.BooleanOption;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryGroups extends BaseRepositoryStore implements RepositoryStore
{
    /**
     * Builds the store from a fixed file name in the user config directory. The constructor loads,
     * and if needed converts, the contents before this returns.
     */
    @NotNull
    public static RepositoryGroups load(Path userConfigDir, StoreLocation location, Set<String> ignoredUsedRepositoryIds)
    {
        return new RepositoryGroups(
            userConfigDir.resolve("repository-grouping.yml"),
            location,
            ignoredUsedRepositoryIds
        );
    }

    /**
     * Removals and moves are logged at info level before they are carried out, and refused
     * removals at warn level.
     */
    private static final Logger log = LoggerFactory.getLogger("norterex.repositories");

    /**
     * Switch read by generateName: when it is enabled, a generated name that is already taken gets
     * a number suffix.
     */
    private static final BooleanOption numberDuplicateNames = new SameNameOption();
    /**
     * Switch read by getGroupForPath: when it is enabled, the group for a new path is guessed from
     * the directories that known repositories live in.
     */
    private static final BooleanOption useParentPaths = new ParentPathOption();

    /**
     * Guarded by its own monitor rather than the config lock. Notifications loop over copies from
     * snapshotListeners, never over this list.
     */
    private final List<RepositoryListener> listeners = new ArrayList<>();

    /**
     * Its key set is the set of all known repositories. A null value means the repository sits at
     * top level.
     */
    private final Map<Repository, RepositoryGroup> groupOfRepository = new HashMap<>();
    /**
     * Reverse view of groupOfRepository. A group counts as known exactly when it is a key here,
     * even if its set is empty, and the null key for the top level is added in the constructor.
     */
    private final Map<RepositoryGroup, Set<Repository>> repositoriesByGroup;

    /**
     * Most recent first, with no duplicates. It is persisted as a path list under 'recentlyUsed',
     * and forgetRepository drops removed repositories from it.
     */
    private final List<Repository> recentRepositories = new ArrayList<>();

    /**
     * Section that holds the top-level entries. Each group keeps its own children in its own
     * section (see getStructureOf).
     */
    private final ConfigSection rootStructure;

    private RepositoryGroups(Path file, StoreLocation location, Set<String> ignoredUsedRepositoryIds)
    {
        super(file, location, "repositories.xml", ignoredUsedRepositoryIds);
        ConfigStore.setup(config, Settings.getInstance());
        repositoriesByGroup = new HashMap<>();
        // The null key must exist before anything is loaded, because the conversion code adds
        // unassigned repositories through repositoriesByGroup.get(null).
        repositoriesByGroup.put(null, new HashSet<>());

        // A present 'structure' section means the nested format. Otherwise loadStructure converts
        // the flat sections and returns the section it builds.
        ConfigSection structure = config.findSection("structure");
        if (structure != null)
        {
            loadGroup(null, structure);
        }
        else
        {
            structure = loadStructure();
        }
        this.rootStructure = structure;

        // Recent entries are stored as paths and resolved against the loaded repositories, keeping
        // their order and skipping unknown paths. After a conversion, loadStructure has already
        // filled the list, so the contains check stops entries from doubling.
        for (Path path : Lists.mapInto(ConfigStore.getList(config, "recentlyUsed"), Path::of, new ArrayList<Path>()))
        {
            Repository repository = findRepository(path);
            if (repository != null && !recentRepositories.contains(repository))
                recentRepositories.add(repository);
        }
    }

    @Override
    @NotNull
    public String describePath(@NotNull Path localPath, @NotNull RepoPath path)
    {
        String exactName = null;  // name of repository having 'localPath'
        String pathName = null;  // name of repository 'path' belongs to
        String containingName = null;  // name of repository 'localPath' belongs to

        // Iterates over a copy taken under the read lock, so the loop itself runs without the
        // lock.
        for (Repository repository : (Set<Repository>) readLocked(() -> new HashSet<>(groupOfRepository.keySet())))
        {
            Path repositoryPath = repository.getPath();
            String repositoryName = repository.getName();

            if (repositoryPath.equals(localPath))
                exactName = repositoryName;

            // A non-null relative path means localPath relates to this repository. When several
            // repositories fall into the same category, the last one iterated wins, and HashSet
            // order is unspecified.
            RepoPath repoPath = PathUtils.getRelativePath(repositoryPath, localPath);
            if (path.equals(repoPath))
                pathName = repositoryName + " [" + path.getDisplayString() + "]";
            else if (repoPath != null)
                containingName = repositoryName + " [" + repoPath.getDisplayString() + "]";
        }

        // Order of preference: a repository rooted exactly at localPath, then one where localPath
        // resolves to the given path, then any related repository, and finally the raw path text.
        if (exactName != null)
            return exactName;
        if (pathName != null)
            return pathName;
        if (containingName != null)
            return containingName;
        return localPath.toString();
    }

    @NotNull
    public Repository addRepository(@NotNull String name, @NotNull Path file)
    {
        return addRepository(name, file, null);
    }

    @NotNull
    public Repository addRepository(@NotNull String name, @NotNull Path file, @Nullable RepositoryGroup group)
    {
        // executeChecked runs the lambda under the write lock and rejects a null result. Listeners
        // are told only after it returns.
        Repository repository = (Repository) executeChecked(() ->
        {
            // Repository.create receives the target group's section. The group must already be
            // known, because get(group) below must not return null.
            Repository created = Repository.create(name, file, getStructureOf(group));
            groupOfRepository.put(created, group);
            repositoriesByGroup.get(group).add(created);
            return created;
        });

        for (RepositoryListener listener : snapshotListeners())
            listener.nodeAdded(repository);

        return repository;
    }

    @NotNull
    public RepositoryGroup addGroup(String name, @Nullable RepositoryGroup parent)
    {
        RepositoryGroup repositoryGroup = (RepositoryGroup) executeChecked(() ->
        {
            // The parent must be a known group, or null for top level.
            Checks.check(parent == null || repositoriesByGroup.containsKey(parent));

            RepositoryGroup group = RepositoryGroup.create(name, parent, getStructureOf(parent));
            // Registering an empty set is what makes the new group known to every containsKey
            // check in this class.
            repositoriesByGroup.put(group, new HashSet<>());
            return group;
        });

        for (RepositoryListener listener : snapshotListeners())
            listener.nodeAdded(repositoryGroup);

        return repositoryGroup;
    }

    public void removeRepository(@NotNull Repository repository)
    {
        removeRepositoriesAndGroups(Collections.singleton(repository), Collections.emptySet());
    }

    public void removeRepositoriesAndGroups(@NotNull Set<Repository> repositories, @NotNull Set<RepositoryGroup> groups)
    {
        // The log message is built before the write lock is taken. It lists each node with its
        // chain of enclosing groups, nearest first.
        StringBuilder message = new StringBuilder();
        message.append("Removing");

        // A working copy, because repositories that cannot be removed are dropped from it, while
        // the caller's set stays as it was passed.
        Set<Repository> repositoriesToRemove = new HashSet<>(repositories);
        for (Repository repository : repositoriesToRemove)
        {
            message.append("\n repository: '").append(repository).append("'");
            RepositoryGroup group = getParentGroup(repository);
            appendGroupChain(group, message);
        }
        for (RepositoryGroup group : groups)
        {
            message.append("\n group: '").append(group).append("'");
            appendGroupChain(getParentGroup(group), message);
        }
        log.info(message.toString());

        // Both collections are filled inside the locked lambda and read after it for the
        // notification, so they are declared outside it.
        List<RepositoryGroup> remainingGroups = new ArrayList<>(groups);
        Set<Object> childNodes = new HashSet<>();

        runWriteLocked(() ->
        {
            // Orders the groups with DepthComparator, using each group's distance from the top
            // level, before any group is dissolved.
            sortByDepth(remainingGroups);

            for (Iterator<Repository> it = repositoriesToRemove.iterator(); it.hasNext(); )
            {
                Repository repository = it.next();
                // Unknown repositories and open repositories are skipped with a warning and taken
                // out of the set. Listeners therefore hear only about repositories that were
                // actually forgotten.
                if (!groupOfRepository.containsKey(repository))
                {
                    log.warn("Don't remove repository '" + repository + "' because it's unknown");
                    it.remove();
                }
                else if (repository.isOpen())
                {
                    log.warn("Don't remove repository '" + repository + "' because it's open");
                    it.remove();
                }
                else
                {
                    forgetRepository(repository);
                }
            }

            // Each group's direct repositories and subgroups are recorded before removeGroup moves
            // them up to that group's parent.
            for (RepositoryGroup group : remainingGroups)
            {
                childNodes.addAll(repositoriesByGroup.get(group));
                childNodes.addAll(getSubgroups(group));
                removeGroup(group);
            }

            // What remains in childNodes are the surviving nodes whose parent changed. Nodes that
            // were themselves removed are subtracted here.
            childNodes.removeAll(repositoriesToRemove);
            remainingGroups.forEach(childNodes::remove);
        });

        for (RepositoryListener listener : snapshotListeners())
            listener.nodesRemoved(repositoriesToRemove, remainingGroups, childNodes);
    }

    /**
     * Logs the target and each node as a slash path, then moves repositories before groups. Each
     * single move takes the lock and notifies listeners on its own.
     */
    public void moveToGroup(Set<Repository> repositories, Set<RepositoryGroup> groups, @Nullable RepositoryGroup group)
    {
        log.info("Move to group " + describeNode(group));
        for (Repository repository : repositories)
            log.info(" " + describeNode(repository));
        for (RepositoryGroup group2 : groups)
            log.info(" " + describeNode(group2));

        for (Repository repository : repositories)
            moveRepository(repository, group);
        for (RepositoryGroup group2 : groups)
            moveGroup(group2, group);
    }

    public void moveRepository(@NotNull Repository repository, @Nullable RepositoryGroup group)
    {
        runWriteLocked(() ->
        {
            // Both the repository and the target must be known; a null target means top level.
            Checks.check(groupOfRepository.containsKey(repository));
            Checks.check(repositoriesByGroup.containsKey(group));

            // put returns the previous group. When the group is unchanged, the return only leaves
            // the lambda, so nodeChanged is still sent.
            RepositoryGroup oldGroup = groupOfRepository.put(repository, group);
            if (group == oldGroup)
                return;

            repositoriesByGroup.get(oldGroup).remove(repository);
            repositoriesByGroup.get(group).add(repository);

            // The config entry follows the move, so the saved structure stays in line with the
            // maps.
            getStructureOf(oldGroup).removeEntry(repository.getEntry());
            getStructureOf(group).addEntry(repository.getEntry());
        });

        for (RepositoryListener listener : snapshotListeners())
            listener.nodeChanged(repository);
    }

    public void moveGroup(@NotNull RepositoryGroup group, @Nullable RepositoryGroup parent)
    {
        // The lambda returns whether anything moved. Boolean.FALSE is non-null, so executeChecked
        // accepts it.
        boolean moved = (Boolean) executeChecked(() ->
        {
            Checks.check(repositoriesByGroup.containsKey(group));
            Checks.check(repositoriesByGroup.containsKey(parent));

            if (group == parent) return false;
            // getGroupPath(parent) lists parent's ancestors but not parent itself, which the
            // equality check above covers. Example: with B inside A, moveGroup(A, B) gives
            // getGroupPath(B) = [A], so the check fails instead of creating a cycle.
            if (parent != null)
                Checks.check(!getGroupPath(parent).contains(group));

            RepositoryGroup oldParent = group.getParent();
            group.setParent(parent);

            ConfigEntry entry = group.getEntry();
            getStructureOf(oldParent).removeEntry(entry);
            getStructureOf(parent).addEntry(entry);

            return true;
        });
        if (!moved) return;

        for (RepositoryListener listener : snapshotListeners())
            listener.nodeChanged(group);
    }

    public boolean hasNoRepositories()
    {
        // readLocked can only signal through null and non-null, so false is mapped to null.
        return readLocked(() -> groupOfRepository.isEmpty() ? Boolean.TRUE : null) != null;
    }

    public Set<Repository> getRepositories()
    {
        // Returns a copy made under the read lock; later changes to the store do not show up in
        // it.
        return (Set<Repository>) executeNotNull(() -> new HashSet<>(groupOfRepository.keySet()));
    }

    public Set<Repository> getRepositoriesIn(@Nullable RepositoryGroup group)
    {
        return (Set<Repository>) executeNotNull(() ->
        {
            // Null selects the top-level repositories. An unknown group fails the check.
            Checks.check(repositoriesByGroup.containsKey(group));
            return new HashSet<>(repositoriesByGroup.get(group));
        });
    }

    @NotNull
    public Set<RepositoryGroup> getGroups()
    {
        return (Set<RepositoryGroup>) executeNotNull(() ->
        {
            Set<RepositoryGroup> set = new HashSet<>(repositoriesByGroup.keySet());
            // Drops the null key that stands for the top level.
            set.remove(null);
            return set;
        });
    }

    @NotNull
    public Set<RepositoryGroup> getSubgroups(@Nullable RepositoryGroup group)
    {
        return (Set<RepositoryGroup>) executeNotNull(() ->
        {
            Checks.check(group == null || repositoriesByGroup.containsKey(group));

            Set<RepositoryGroup> result = new HashSet<>();
            // Scans every known group and keeps those whose parent is the given group. With null
            // it returns the top-level groups.
            for (RepositoryGroup subGroup : repositoriesByGroup.keySet())
            {
                if (subGroup == null || getParentGroup(subGroup) != group)
                    continue;
                result.add(subGroup);
            }
            return result;
        });
    }

    @Nullable
    public RepositoryGroup getParentGroup(@NotNull GroupNode node)
    {
        return (RepositoryGroup) readLocked(() ->
        {
            // A repository's group lives in groupOfRepository, while a group holds its own parent.
            // Top-level nodes and unknown repositories both give null.
            if (node instanceof Repository)
                return groupOfRepository.get(node);
            return ((RepositoryGroup) node).getParent();
        });
    }

    public List<Repository> getRecentRepositories()
    {
        return (List<Repository>) executeNotNull(() -> new ArrayList<>(recentRepositories));
    }

    /**
     * Adds matches to the caller's collection and returns that same collection. Paths without a
     * repository are skipped.
     */
    public Collection<Repository> findRepositories(Collection<Path> paths, Collection<Repository> result)
    {
        return (Collection<Repository>) executeNotNull(() ->
        {
            for (Path path : paths)
            {
                Repository repository = findRepository(path);
                if (repository != null)
                    result.add(repository);
            }

            return result;
        });
    }

    @Nullable
    public Repository findRepository(@Nullable Path file)
    {
        // A null path matches nothing, and no lock is taken for it.
        if (file == null)
            return null;

        return (Repository) readLocked(() ->
        {
           // Linear search using exact Path equality, so two different spellings of the same
           // directory do not match.
           for (Repository repository : groupOfRepository.keySet())
               if (Objects.equals(file, repository.getPath()))
                   return repository;

           return null;
        });
    }

    @NotNull
    public Repository findOrAddRepository(@NotNull Path file, @Nullable RepositoryGroup group)
    {
        // The lookup and the insert happen inside the same write-locked call. Unlike
        // addRepository, this method notifies listeners while the lock is still held.
        Repository repository = (Repository) executeChecked(() ->
        {
            Repository result = findRepository(file);
            if (result == null)
            {
                // The name is derived from the path and is numbered when the duplicate option is
                // on and the name is taken.
                result = Repository.create(generateName(file), file, getStructureOf(group));
                groupOfRepository.put(result, group);
                repositoriesByGroup.get(group).add(result);

                for (RepositoryListener listener : snapshotListeners())
                    listener.nodeAdded(result);
            }

            return result;
        });

        return repository;
    }

    public Repository findOrAddRepositoryWith(@NotNull Path repositoryPath, @NotNull PathMapper pathMapper, @Nullable RepositoryGroup group)
    {
        return (Repository) executeChecked(() ->
        {
            Path actualPath = repositoryPath;

            // The unmapped path is tried first, and the mapper is consulted only when nothing is
            // found. A null mapping keeps the original path, and findOrAddRepository then finds or
            // adds the repository at the resulting path.
            Repository repository = findRepository(actualPath);
            if (repository == null)
            {
                Path mappedPath = pathMapper.map(actualPath);
                if (mappedPath != null)
                    actualPath = mappedPath;

                repository = findOrAddRepository(actualPath, group);
            }

            return repository;
        });
    }

    public void addListener(@NotNull RepositoryListener listener)
    {
        synchronized (listeners)
        {
            // Registering a listener twice fails the check, and so does removing one that is not
            // registered (below).
            Checks.check(!listeners.contains(listener));
            listeners.add(listener);
        }
    }

    public void removeListener(@NotNull RepositoryListener listener)
    {
        synchronized (listeners)
        {
            Checks.check(listeners.contains(listener));
            listeners.remove(listener);
        }
    }

    public void updateRepositories(@NotNull Set<Repository> repositories, @NotNull RepositoryFilter filter, boolean updateRecentlyUsed)
    {
        Set<Repository> modified = new HashSet<>();

        // Repository.update reports whether it changed anything. Only changed repositories are
        // announced, and nothing is sent when none changed.
        runWriteLocked(() ->
        {
            for (Repository repository : repositories)
            {
                if (repository.update(filter, updateRecentlyUsed))
                    modified.add(repository);
            }
            // Every passed repository moves to the front of the recent list, whether it changed or
            // not.
            if (updateRecentlyUsed)
                markRecentlyUsed(repositories);
        });

        if (modified.size() > 0)
        {
            for (RepositoryListener listener : snapshotListeners())
                listener.repositoriesUpdated(modified);
        }
    }

    public void markRecentlyUsed(@NotNull Set<Repository> repositories)
    {
        runWriteLocked(() ->
        {
            Checks.check(!repositories.contains(null));
            Checks.check(groupOfRepository.keySet().containsAll(repositories));

            // Removing first and then inserting at index 0 keeps entries unique and moves these to
            // the front. Example: the list [A, B, C] marked with {C, A} becomes [A, C, B] if
            // RepositoryOrder puts A before C.
            recentRepositories.removeAll(repositories);
            List<Repository> ordered = Lists.sorted(repositories, RepositoryOrder.INSTANCE);
            recentRepositories.addAll(0, ordered);
            saveRecentlyUsed();
        });
    }

    public void renameNode(@NotNull GroupNode node, String name)
    {
        runWriteLocked(() ->
        {
            // The node may be a repository or a group, but it must be known. Listeners are told
            // even when the name did not change.
            Checks.check(groupOfRepository.containsKey(node) || repositoriesByGroup.containsKey(node));
            node.setName(name);
        });

        for (RepositoryListener listener : snapshotListeners())
            listener.nodeChanged(node);
    }

    public void setRepositoriesOpen(Set<Repository> repositories, boolean open)
    {
        List<Repository> changed = new ArrayList<>();

        runWriteLocked(() ->
        {
            Checks.check(groupOfRepository.keySet().containsAll(repositories));
            for (Repository repository : repositories)
            {
                // Only repositories whose marked state actually flips are collected, and each one
                // produces one openStateChanged call per listener.
                if (repository.isMarkedOpen() == open)
                    continue;

                repository.setMarkedOpen(open);
                changed.add(repository);
            }
        });
        // One snapshot serves all the notifications below; this local shadows the listeners field.
        List<RepositoryListener> listeners = snapshotListeners();
        for (Repository repository : changed)
        {
            for (RepositoryListener listener : listeners)
                listener.openStateChanged(repository, open);
        }
    }

    @Nullable
    public RepositoryGroup getGroupForPath(@NotNull Path localPath, @Nullable Repository selectedRepository, @Nullable RepositoryGroup selectedGroup)
    {
        onUpdate();

        // Walks localPath's ancestors from the nearest one upward and returns the group recorded
        // for the first ancestor that any known repository lives under.
        if (useParentPaths.isEnabled())
        {
            Map<Path, RepositoryGroup> groupByPath = (Map<Path, RepositoryGroup>) executeNotNull(this::computeGroupByPath);

            Path parentPath = localPath.getParent();
            while (parentPath != null)
            {
                // containsKey is used rather than a null check on get, because a null value means
                // the top level won for that directory, and that null is returned as is.
                if (groupByPath.containsKey(parentPath))
                    return groupByPath.get(parentPath);

                parentPath = parentPath.getParent();
            }
        }

        // When the option is off or no ancestor matched, the selected repository's group takes
        // precedence over the selected group.
        if (selectedRepository != null)
            return getParentGroup(selectedRepository);

        return selectedGroup;
    }

    public String getRepositoryTitle(Repository repository)
    {
        return (String) executeNotNull(() ->
        {
            StringBuilder sb = new StringBuilder();

            RepositoryGroup group = getParentGroup(repository);
            if (group != null)
            {
                // Only the direct group is used as the prefix, with its spaces removed. For
                // example, group 'My Apps' and repository 'core' give 'MyApps > core'.
                sb.append(TextUtils.replace(group.getName(), " ", ""));
                sb.append(" > ");
            }

            sb.append(repository.getName());
            return sb.toString();
        });
    }

    @NotNull
    public List<RepositoryGroup> getGroupPath(@NotNull GroupNode node)
    {
        return (List<RepositoryGroup>) executeNotNull(() ->
        {
            // The result is ordered from the top-level group downward. For a repository it ends
            // with the repository's own group; for a group it leaves that group out. Example:
            // repository r in C, C in B, B in A gives [A, B, C], while group C gives [A, B].
            List<RepositoryGroup> groups = new ArrayList<>();

            RepositoryGroup group;
            if (node instanceof Repository)
            {
                Repository repository = (Repository) node;
                group = getParentGroup(repository);
                if (group == null)
                    return groups;
                groups.add(group);
            }
            else
            {
                group = (RepositoryGroup) node;
            }

            while ((group = getParentGroup(group)) != null)
                groups.add(0, group);

            return groups;
        });
    }

    public List<RepositoryGroup> getGroupsSorted(Comparator<RepositoryGroup> comparator)
    {
        return (List<RepositoryGroup>) executeNotNull(() ->
        {
            // Builds a parent-to-children index, then collectSorted walks it depth first from the
            // top level. Each group appears right after its parent's earlier siblings' subtrees,
            // and siblings follow the comparator.
            Map<RepositoryGroup, List<RepositoryGroup>> childByParent = new HashMap<>();
            for (RepositoryGroup group : repositoriesByGroup.keySet())
            {
                if (group == null) continue;
                childByParent.computeIfAbsent(getParentGroup(group), k -> new ArrayList<>()).add(group);
            }

            List<RepositoryGroup> result = new ArrayList<>();
            collectSorted(null, childByParent, comparator, result);
            return result;
        });
    }

    public Set<String> getIgnored()
    {
        return new HashSet<>(ConfigStore.getList(config, "ignored"));
    }

    public void setIgnored(Set<String> ignored)
    {
        ConfigStore.putList("ignored", ignored, config);
    }

    /**
     * Adapts a Runnable to the Task form by returning null, which the lock methods accept.
     */
    public void runReadLocked(Runnable task)
    {
        ((LockedConfig) config).readLocked(() ->
        {
            task.run();
            return null;
        });
    }

    @Nullable
    public Object readLocked(Task task)
    {
        return ((LockedConfig) config).readLocked(task);
    }

    public void runWriteLocked(Runnable task)
    {
        ((LockedConfig) config).writeLocked(() ->
        {
            task.run();
            return null;
        });
    }

    @Nullable
    public Object writeLocked(Task task)
    {
        return ((LockedConfig) config).writeLocked(task);
    }

    @NotNull
    public Object executeChecked(Task action)
    {
        // Write-locked like writeLocked, but fails through Checks.notNull when the task returns
        // null, so every task passed here must return a value, such as a Boolean.
        return Checks.notNull(((LockedConfig) config).writeLocked(action));
    }

    /**
     * Counts parent links up to the top level, so a top-level group has depth 0 and its child has
     * depth 1. It reads the parents directly rather than through getParentGroup.
     */
    private int getDepth(@NotNull RepositoryGroup group)
    {
        int depth = 0;

        RepositoryGroup parent;
        while ((parent = group.getParent()) != null)
        {
            group = parent;
            ++depth;
        }

        return depth;
    }

    private void sortByDepth(List<RepositoryGroup> groups)
    {
        runReadLocked(() ->
        {
            // Depths are computed once before sorting, so the comparator does not walk the parent
            // chains again on every comparison.
            Map<RepositoryGroup, Integer> depthByGroup = new HashMap<>();
            for (RepositoryGroup group : groups)
            {
                int depth = getDepth(group);
                depthByGroup.put(group, depth);
            }

            groups.sort(new DepthComparator(this, depthByGroup));
        });
    }

    private void appendGroupChain(@Nullable RepositoryGroup group, StringBuilder sb)
    {
        if (group == null)
            return;

        sb.append(" from groups ");
        // Emits names from the nearest group up to the top, comma separated, for example " from
        // groups 'C', 'B', 'A'".
        do
        {
            sb.append("'").append(group.getName()).append("'");
            group = getParentGroup(group);
            if (group == null)
                break;

            sb.append(", ");
        } while (true);
    }

    /**
     * Read-locked counterpart of executeChecked: a null result fails the check.
     */
    @NotNull
    private Object executeNotNull(Task action)
    {
        return Checks.notNull(((LockedConfig) config).readLocked(action));
    }

    @NotNull
    private ConfigSection getStructureOf(@Nullable RepositoryGroup group)
    {
        // The null group means top level and maps to rootStructure. Every other group supplies its
        // own section.
        return group != null ? group.getSection() : rootStructure;
    }

    private void loadGroup(@Nullable RepositoryGroup group, ConfigSection structure)
    {
        // Recursively reads a nested section. Group entries recurse into their own section, and
        // repository entries are registered under the current group in both maps.
        Set<Repository> set = repositoriesByGroup.computeIfAbsent(group, g -> new HashSet<>());
        for (ConfigEntry entry : structure.getEntries())
        {
            // Group parsing is tried before repository parsing, so an entry that both could read
            // is taken as a group.
            RepositoryGroup subGroup = RepositoryGroup.fromEntry(group, entry);
            if (subGroup != null)
            {
                loadGroup(subGroup, subGroup.getSection());
                continue;
            }

            Repository repository = Repository.fromEntry(entry);
            if (repository != null)
            {
                // The stored 'open' flag is removed from the entry after the repository has been
                // built from it.
                if (entry.getBoolean("open", false))
                {
                    entry.removeChild("open");
                }

                set.add(repository);
                groupOfRepository.put(repository, group);
                continue;
            }

            // neither group nor repository -> invalid, garbage collect
            structure.removeEntry(entry);
        }
    }

    /**
     * Converts the flat layout, where repositories, groups and the mapping between them are linked
     * by references, into the nested 'structure' section. It then deletes the old sections and
     * saves the new forms.
     */
    private ConfigSection loadStructure()
    {
        ConfigSection repositories = config.getOrCreateSection("repositories");
        ConfigSection groups = config.getOrCreateSection("groups");
        ConfigSection mapping = config.getOrCreateSection("mapping");

        // Keyed by ConfigEntry, because getReference resolves a reference to the entry it points
        // to.
        Map<ConfigEntry, Repository> repositoriesById = new HashMap<>();
        for (ConfigEntry entry : repositories.getEntries())
        {
            Repository repository = Repository.fromEntry(entry);
            if (repository == null)
                continue;

            repositoriesById.put(entry, repository);
        }

        Map<ConfigEntry, RepositoryGroup> groupsById = new HashMap<>();
        for (ConfigEntry entry : groups.getEntries())
        {
            String name = entry.getString("name", null);
            if (name == null) continue;

            RepositoryGroup group = new RepositoryGroup(name, null, entry);
            groupsById.put(entry, group);
        }
        // Second pass: parents are linked only after every named group exists, so a parent listed
        // after its child still resolves.
        for (ConfigEntry entry : groups.getEntries())
        {
            ConfigEntry parentId = getReference(entry, "parent");

            RepositoryGroup group = groupsById.get(entry);
            // An entry without a name made no group in the first pass.
            if (group == null) continue;
            // A missing or unresolved parent reference gives null, which makes the group top
            // level.
            RepositoryGroup parent = groupsById.get(parentId);
            group.setParent(parent);

            Set<Repository> set = new HashSet<>();
            repositoriesByGroup.put(group, set);
        }

        // Load assigned repositories
        for (ConfigEntry entry : mapping.getEntries())
        {
            // Mappings that name an unknown repository or an unknown group are ignored, which
            // leaves the repository to the unassigned pass below.
            Repository repository = repositoriesById.get(getReference(entry, "repository"));
            RepositoryGroup group = groupsById.get(getReference(entry, "group"));
            if (repository == null || group == null)
                continue;
            groupOfRepository.put(repository, group);
            repositoriesByGroup.get(group).add(repository);
        }
        // Add old unassigned repositories
        for (Repository repository : repositoriesById.values())
        {
            if (groupOfRepository.containsKey(repository))
                continue;
            groupOfRepository.put(repository, null);
            repositoriesByGroup.get(null).add(repository);
        }

        // Read recently used
        for (ConfigEntry entry : getReferences(config.getOrCreateSection("recentlyUsed")))
        {
            Repository repository = repositoriesById.get(entry);
            if (repository != null && !recentRepositories.contains(repository))
                recentRepositories.add(repository);
        }

        // 'reopenAtStartup' is deleted without being read.
        config.removeChild("repositories");
        config.removeChild("groups");
        config.removeChild("mapping");
        config.removeChild("reopenAtStartup");
        config.removeChild("recentlyUsed");

        // Cycles must be broken first: groups on a parent cycle have no path from the top level,
        // so saveGroup, which descends from null, would never write them.
        fixCycles();
        Map<RepositoryGroup, Set<RepositoryGroup>> childrenByParent = groupChildrenByParent();
        ConfigSection structure = config.getOrCreateSection("structure");
        saveGroup(null, structure, childrenByParent);

        // Rewrites the recent list in the path-list form, replacing the reference section deleted
        // above.
        saveRecentlyUsed();

        return structure;
    }

    private void fixCycles()
    {
        // Fix cycles
        Set<RepositoryGroup> groups = repositoriesByGroup.keySet();
        // For each group, follows parent links while recording the groups visited. Reaching an
        // unknown group or one already seen detaches the start group to top level. Example: if A's
        // parent is B and B's parent is A, starting at A reaches A again, so A becomes top level;
        // which group gets detached depends on HashMap order.
        for (RepositoryGroup start : groups)
        {
            if (start == null) continue;

            Set<RepositoryGroup> set = new HashSet<>();
            set.add(start);
            RepositoryGroup group = getParentGroup(start);
            while (group != null)
            {
                if (!groups.contains(group) || !set.add(group))
                {
                    start.setParent(null);
                    break;
                }
                group = getParentGroup(group);
            }
        }
    }

    @NotNull
    private Map<RepositoryGroup, Set<RepositoryGroup>> groupChildrenByParent()
    {
        // Direct subgroups per parent, with the null key for the top level. Parents without
        // subgroups have no entry.
        Map<RepositoryGroup, Set<RepositoryGroup>> map = new HashMap<>();
        for (RepositoryGroup group : repositoriesByGroup.keySet())
        {
            if (group == null) continue;
            map.computeIfAbsent(group.getParent(), k -> new HashSet<>()).add(group);
        }
        return map;
    }

    private void saveGroup(@Nullable RepositoryGroup group, ConfigSection section, Map<RepositoryGroup, Set<RepositoryGroup>> childrenByParent)
    {
        // Adds each subgroup's entry before the repositories, and fills each subgroup's 'children'
        // section recursively. Subgroup order follows HashSet iteration.
        Set<RepositoryGroup> subgroups = childrenByParent.get(group);
        if (subgroups != null)
        {
            for (RepositoryGroup subgroup : subgroups)
            {
                ConfigEntry entry = subgroup.getEntry();
                section.addEntry(entry);
                saveGroup(subgroup, entry.getOrCreateSection("children"), childrenByParent);
            }
        }
        for (Repository repository : repositoriesByGroup.get(group))
        {
            section.addEntry(repository.getEntry());
        }
    }

    private void onUpdate()
    {
    }

    private Map<Path, RepositoryGroup> computeGroupByPath()
    {
        // For every ancestor directory of every repository, counts how many repositories of each
        // group (null for top level) lie below it, then keeps the most frequent group per
        // directory. Example: /w/a and /w/b in G and /w/c at top level give /w mapped to G, 2
        // against 1.
        Map<Path, Map<RepositoryGroup, Integer>> groupCountByPath = new HashMap<>();
        for (Map.Entry<Repository, RepositoryGroup> entry : groupOfRepository.entrySet())
        {
            Repository repository = entry.getKey();
            RepositoryGroup group = entry.getValue();

            List<Path> ancestors = getAncestors(repository.getPath());
            for (Path ancestor : ancestors)
            {
                Map<RepositoryGroup, Integer> groupCount = groupCountByPath.computeIfAbsent(ancestor, key -> new HashMap<>());
                Integer count = groupCount.get(group);
                groupCount.put(group, count != null ? count + 1 : 1);
            }
        }

        Map<Path, RepositoryGroup> result = new HashMap<>();
        for (Map.Entry<Path, Map<RepositoryGroup, Integer>> entry : groupCountByPath.entrySet())
        {
            Map<RepositoryGroup, Integer> groupCount = entry.getValue();
            RepositoryGroup candidateGroup = null;
            int maxOccurence = 0;
            for (Map.Entry<RepositoryGroup, Integer> groupEntry : groupCount.entrySet())
            {
                // The comparison is strict, so on a tie the first group met in HashMap order wins,
                // and that order is unspecified.
                if (groupEntry.getValue() > maxOccurence)
                {
                    maxOccurence = groupEntry.getValue();
                    candidateGroup = groupEntry.getKey();
                }
            }
            result.put(entry.getKey(), candidateGroup);
        }
        return result;
    }

    private List<Path> getAncestors(@NotNull Path path)
    {
        List<Path> ancestors = new ArrayList<>();
        // Starts at the parent, so the path itself is excluded. For an absolute /a/b/c the list is
        // /a/b, /a, /, nearest first.
        path = path.getParent();
        while (path != null)
        {
            ancestors.add(path);
            path = path.getParent();
        }
        return ancestors;
    }

    private void collectSorted(@Nullable RepositoryGroup parent, Map<RepositoryGroup, List<RepositoryGroup>> childByParent, Comparator<RepositoryGroup> comparator, List<RepositoryGroup> output)
    {
        List<RepositoryGroup> children = childByParent.get(parent);
        if (children == null)
            return;

        // Sorts the lists inside the index in place. The index is built fresh by getGroupsSorted,
        // so no shared state changes.
        children.sort(comparator);
        for (RepositoryGroup subgroup : children)
        {
            output.add(subgroup);
            collectSorted(subgroup, childByParent, comparator, output);
        }
    }

    private void removeGroup(@NotNull RepositoryGroup group)
    {
        // Dissolves one group: its subgroups and repositories move to the group's parent in the
        // maps and in the config, then the group's own entry leaves the parent's section. Callers
        // hold the write lock.
        ConfigSection structure = getStructureOf(group);

        RepositoryGroup parent = getParentGroup(group);
        ConfigSection parentSection = getStructureOf(parent);

        // getSubgroups runs while the group is still a key of repositoriesByGroup, which its check
        // requires.
        for (RepositoryGroup sub : getSubgroups(group))
        {
            ConfigEntry entry = sub.getEntry();
            structure.removeEntry(entry);

            sub.setParent(parent);
            parentSection.addEntry(entry);
        }

        // notNull fails if the group is not known, before any repository is touched.
        Set<Repository> repositories = Checks.notNull(repositoriesByGroup.remove(group));
        Set<Repository> parentRepositories = repositoriesByGroup.get(parent);
        for (Repository repository : repositories)
        {
            groupOfRepository.put(repository, parent);
            parentRepositories.add(repository);

            ConfigEntry entry = repository.getEntry();
            structure.removeEntry(entry);
            parentSection.addEntry(entry);
        }

        // The group's entry sits in its parent's section, which is why it is removed from there
        // and not from its own.
        parentSection.removeEntry(group.getEntry());
    }

    private List<RepositoryListener> snapshotListeners()
    {
        // Copying under the monitor lets callbacks add or remove listeners without disturbing the
        // loops that iterate over the copy.
        synchronized (listeners)
        {
            return new ArrayList<>(listeners);
        }
    }

    @NotNull
    private String generateName(@NotNull Path file)
    {
        String base = PathNames.getName(file);
        // When the short name is empty, the full name is used instead.
        if (base.isEmpty())
            base = PathNames.getFullName(file);

        if (!numberDuplicateNames.isEnabled() || !isNameUsed(base))
            return base;

        // With numbering on, tries 'base 2', 'base 3' and so on until a name is free. For example,
        // with 'app' and 'app 2' taken, the result is 'app 3'.
        for (int number = 2; true; ++number)
        {
            String indexedName = base + " " + number;
            if (!isNameUsed(indexedName))
                return indexedName;
        }
    }

    private boolean isNameUsed(@NotNull String name)
    {
        for (Repository repository : groupOfRepository.keySet())
        {
            // Exact, case-sensitive comparison across all repositories, regardless of group.
            if (Objects.equals(repository.getName(), name))
                return true;
        }
        return false;
    }

    private void forgetRepository(@NotNull Repository repository)
    {
        // Removes the repository from both maps, from its group's config section and from the
        // recent list, and saves the recent list at once. Callers hold the write lock.
        Checks.check(groupOfRepository.containsKey(repository));

        RepositoryGroup group = groupOfRepository.remove(repository);
        repositoriesByGroup.get(group).remove(repository);

        getStructureOf(group).removeEntry(repository.getEntry());
        recentRepositories.remove(repository);
        saveRecentlyUsed();
    }

    private void saveRecentlyUsed()
    {
        // Stores each repository's getStoredPath in list order; the constructor reads them back
        // with Path::of.
        ConfigStore.putList("recentlyUsed", Lists.mapInto(
            recentRepositories,
            Repository::getStoredPath,
            new ArrayList<Path>()
        ), config);
    }

    private String describeNode(@Nullable GroupNode node)
    {
        // Produces a quoted slash path for logs, such as "/A/B/name" for a node in B inside A, or
        // "/name" at top level. Null prints as null.
        if (node == null) return "null";

        List<RepositoryGroup> path = getGroupPath(node);

        StringBuilder sb = new StringBuilder();

        sb.append('"');
        for (RepositoryGroup group : path)
        {
            sb.append('/');
            appendEscaped(group.getName(), sb);
        }
        sb.append('/');
        appendEscaped(node.getName(), sb);
        sb.append('"');

        return sb.toString();
    }

    private void appendEscaped(String name, StringBuilder sb)
    {
        for (int i = 0; i < name.length(); ++i)
        {
            char c = name.charAt(i);
            // Printable ASCII other than backslash, quote and slash is copied. Anything else
            // becomes a backslash followed by four hex digits of the char, so a slash inside a
            // name cannot be mistaken for the separator.
            if (c >= 32 && c < 128 && c != '\\' && c != '"' && c != '/')
            {
                sb.append(c);
            }
            else
            {
                sb.append("\\");
                TextUtils.appendHex(c, 4, sb);
            }
        }
    }
}
