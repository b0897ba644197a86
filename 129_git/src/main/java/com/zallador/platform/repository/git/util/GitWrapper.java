/*
 * Wraps one JGit Git handle and hands out its porcelain command builders, so callers configure
 * each command and run it themselves with call(). Most methods pass straight through to the
 * matching Git method. A few preset options first: log(path) adds a path filter unless the path is
 * empty, tag() makes annotated tags, and both push variants ask for atomic pushes. The timeout
 * overloads of fetch and push also set the transport timeout. The three static factories need no
 * repository, so they can clone, list a remote or initialise before any wrapper exists.
 */
package com.zallador.platform.repository.git.util;

import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.AddNoteCommand;
import org.eclipse.jgit.api.ApplyCommand;
import org.eclipse.jgit.api.ArchiveCommand;
import org.eclipse.jgit.api.BlameCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CherryPickCommand;
import org.eclipse.jgit.api.CleanCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.DeleteBranchCommand;
import org.eclipse.jgit.api.DeleteTagCommand;
import org.eclipse.jgit.api.DescribeCommand;
import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.GarbageCollectCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.ListNotesCommand;
import org.eclipse.jgit.api.ListTagCommand;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.NameRevCommand;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.ReflogCommand;
import org.eclipse.jgit.api.RemoteAddCommand;
import org.eclipse.jgit.api.RemoteListCommand;
import org.eclipse.jgit.api.RemoteRemoveCommand;
import org.eclipse.jgit.api.RemoteSetUrlCommand;
import org.eclipse.jgit.api.RemoveNoteCommand;
import org.eclipse.jgit.api.RenameBranchCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.RevertCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.ShowNoteCommand;
import org.eclipse.jgit.api.StashApplyCommand;
import org.eclipse.jgit.api.StashCreateCommand;
import org.eclipse.jgit.api.StashDropCommand;
import org.eclipse.jgit.api.StashListCommand;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.SubmoduleAddCommand;
import org.eclipse.jgit.api.SubmoduleInitCommand;
import org.eclipse.jgit.api.SubmoduleStatusCommand;
import org.eclipse.jgit.api.SubmoduleSyncCommand;
import org.eclipse.jgit.api.SubmoduleUpdateCommand;
import org.eclipse.jgit.api.TagCommand;
import org.eclipse.jgit.lib.Repository;

/**
 * Every instance method reads the same git field, so all commands built from one wrapper act on
 * the same repository; no command is executed until the caller invokes call() on it.
 */
public class GitWrapper {
  
  /**
   * Assigned only in the constructor; if it is null, each instance method fails with a
   * NullPointerException when it is called, not at construction.
   */
  private Git git;

  public GitWrapper(Git git) {
      this.git = git;
  }
  
  /**
   * Static because cloning creates the repository; the resulting Git can then be passed to the
   * constructor.
   */
  public static CloneCommand cloneRepository() {
    return Git.cloneRepository();
  }

  public static LsRemoteCommand lsRemoteRepository() {
    return Git.lsRemoteRepository();
  }

  public static InitCommand init() {
    return Git.init();
  }

  public CommitCommand commit() {
    return git.commit();
  }

  public LogCommand log() {
    return git.log();
  }

  /**
   * An empty path gives the same unfiltered log as log(), while a path such as "src/A.java" limits
   * the log to commits touching that path; a null path throws NullPointerException at isEmpty.
   */
  public LogCommand log(String path) {
    if(path.isEmpty()) {
      return log();
    }

    return log().addPath(path);
  }

  public MergeCommand merge() {
    return git.merge();
  }

  public PullCommand pull() {
    return git.pull();
  }

  public CreateBranchCommand branchCreate() {
    return git.branchCreate();
  }

  public DeleteBranchCommand branchDelete() {
    return git.branchDelete();
  }

  public ListBranchCommand branchList() {
    return git.branchList();
  }

  public ListTagCommand tagList() {
    return git.tagList();
  }

  public RenameBranchCommand branchRename() {
    return git.branchRename();
  }

  public AddCommand add() {
    return git.add();
  }

  public TagCommand tag() {
    // Annotated is preset, so the tag is written as a tag object rather than a lightweight ref
    // unless the caller turns it off on the returned builder.
    return git.tag().setAnnotated(true);
  }

  public FetchCommand fetch() {
    return git.fetch();
  }

  public FetchCommand fetch(int timeout) {
    // The timeout goes to JGit's transport setting, which counts seconds; fetch() without an
    // argument leaves JGit's default.
    return git.fetch().setTimeout(timeout);
  }

  public PushCommand push() {
    // Atomic is requested so that a push updating several refs asks the remote to apply all of the
    // updates or none of them.
    return git.push().setAtomic(true);
  }

  public PushCommand push(int timeout) {
    // Same as push() with a transport timeout added; the two setters are independent, so their
    // order does not change the result.
    return git.push().setTimeout(timeout).setAtomic(true);
  }
  
  public CherryPickCommand cherryPick() {
    return git.cherryPick();
  }

  public RevertCommand revert() {
    return git.revert();
  }

  public RebaseCommand rebase() {
    return git.rebase();
  }

  public RmCommand rm() {
    return git.rm();
  }

  public CheckoutCommand checkout() {
    return git.checkout();
  }

  public ResetCommand reset() {
    return git.reset();
  }

  public StatusCommand status() {
    return git.status();
  }

  public ArchiveCommand archive() {
    return git.archive();
  }

  public AddNoteCommand notesAdd() {
    return git.notesAdd();
  }

  public RemoveNoteCommand notesRemove() {
    return git.notesRemove();
  }

  public ListNotesCommand notesList() {
    return git.notesList();
  }

  public ShowNoteCommand notesShow() {
    return git.notesShow();
  }

  public LsRemoteCommand lsRemote() {
    return git.lsRemote();
  }

  public CleanCommand clean() {
    return git.clean();
  }

  public BlameCommand blame() {
    return git.blame();
  }

  public ReflogCommand reflog() {
    return git.reflog();
  }

  public DiffCommand diff() {
    return git.diff();
  }

  public DeleteTagCommand tagDelete() {
    return git.tagDelete();
  }

  public SubmoduleAddCommand submoduleAdd() {
    return git.submoduleAdd();
  }

  public SubmoduleInitCommand submoduleInit() {
    return git.submoduleInit();
  }

  public SubmoduleStatusCommand submoduleStatus() {
    return git.submoduleStatus();
  }

  public SubmoduleSyncCommand submoduleSync() {
    return git.submoduleSync();
  }

  public SubmoduleUpdateCommand submoduleUpdate() {
    return git.submoduleUpdate();
  }

  public StashListCommand stashList() {
    return git.stashList();
  }

  public StashCreateCommand stashCreate() {
    return git.stashCreate();
  }

  public StashApplyCommand stashApply() {
    return git.stashApply();
  }

  public StashDropCommand stashDrop() {
    return git.stashDrop();
  }

  public ApplyCommand apply() {
    return git.apply();
  }

  public GarbageCollectCommand gc() {
    return git.gc();
  }

  public NameRevCommand nameRev() {
    return git.nameRev();
  }

  public DescribeCommand describe() {
    return git.describe();
  }

  public RemoteListCommand remoteList() {
    return git.remoteList();
  }

  public RemoteAddCommand remoteAdd() {
    return git.remoteAdd();
  }

  public RemoteRemoveCommand remoteRemove() {
    return git.remoteRemove();
  }

  public RemoteSetUrlCommand remoteSetUrl() {
    return git.remoteSetUrl();
  }
 
  /**
   * Gives callers the lower-level Repository for work the command builders do not cover, such as
   * resolving refs or reading objects directly.
   */
  public Repository getRepository(){
    return this.git.getRepository();
  }
  
  @Override
  public String toString() {
    // Delegates to the wrapped Git so log output shows the repository rather than the wrapper.
    return git.toString();
  }
}
