package com.zallador.fixinstall.spm.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.zallador.fixinstall.spm.api.ErrorCodes;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.FixUnitState;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixRepositorySession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.ITargetProduct;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.statistics.api.IPrivacyResponse;
import com.zallador.plm.sd.internal.Installation;
import com.zallador.plm.sd.internal.RepositoryContent;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.web.repository.WebRepositoryException;
import com.zallador.plm.sd.web.repository.WebRepositoryService;

/**
 * Stand-in for the update manager's fix repositories and fix provisioning. A fix repository is a folder,
 * zip image or http(s) location with install.prop listing "fixes" (ids, each described by ID.name,
 * ID.version, ID.group, ID.products, ID.requires, ID.platforms, ID.size, ID.readme, ID.shutdownRequired);
 * installing a fix writes its record installed/ID.prop into the update manager's folder (read by
 * FixServiceImpl), uninstalling deletes it. A fix that requires a shutdown is installed only once the
 * options suppress SHUTDOWN_REQUIRED (the caller has stopped the installation's processes).
 */
public final class FixOperations {

    private static final String PLUGIN = "com.zallador.fixinstall.spm";
    /** a target product's plain form is its id after this prefix */
    public static final String PLAIN_FORM_PREFIX = "wMProduct.";
    private static final WebRepositoryService WEB = new WebRepositoryService();
    private static final Map<URI, IPrivacyResponse.UserPrivacyChoice> PRIVACY = new ConcurrentHashMap<>();

    private FixOperations() {
    }

    /** The fixes of a repository. */
    public static List<IFixUnit> load(FixRepoDesc repo) throws FixServiceException {
        Properties p;
        try {
            p = RepositoryContent.load(repo.getLocation(), repo instanceof FixRepoDescRemote ? authorization((FixRepoDescRemote) repo) : null);
        } catch (IOException e) {
            throw new FixServiceException("Cannot read the fix repository " + repo.getLocation() + ": " + e.getMessage(), e);
        }
        List<IFixUnit> fixes = new ArrayList<>();
        for (String id : Product.split(p.getProperty("fixes"))) {
            fixes.add(new RepoFix(id, p));
        }
        return fixes;
    }

    public static IFixProvisionSession installSession(IFixService service, FixRepoDesc repo, ProvisionOptions options)
            throws FixServiceException {
        Set<String> installedNames = installed(service).stream().map(IFixUnit::getInternalName).collect(Collectors.toSet());
        Set<String> installedProducts = Installation.current().getProducts().stream().map(Product::getProductName)
                .collect(Collectors.toSet());
        List<IFixUnit> offered = new ArrayList<>();
        for (IFixUnit f : load(repo)) {
            ((RepoFix) f).installed = installedNames.contains(f.getInternalName());
            boolean platform = options == null || options.getPlatforms().isEmpty() || f.getTargetPlatforms().isEmpty()
                    || f.getTargetPlatforms().stream().anyMatch(options.getPlatforms()::contains);
            boolean forInstallation = options == null || !options.isInstallationSpecific()
                    || products(f).stream().anyMatch(installedProducts::contains);
            if (platform && forInstallation) {
                offered.add(f);
            }
        }
        Session session = new Session(offered, installedNames, false, service);
        session.options = options;
        return session;
    }

    /** A session over the fixes of repo whose provisioning writes the resolved fixes as the zip image image. */
    public static IFixProvisionSession imageSession(IFixService service, FixRepoDesc repo, FixRepoDescLocal image,
            ProvisionOptions options) throws FixServiceException {
        Session session = (Session) installSession(service, repo, options);
        session.image = image.getLocationFile();
        return session;
    }

    public static IFixProvisionSession uninstallSession(IFixService service, ProvisionOptions options) throws FixServiceException {
        return new Session(new ArrayList<>(installed(service)), Collections.emptySet(), true, service);
    }

    public static IFixRepositorySession repositorySession(ProvisionOptions options) {
        return new IFixRepositorySession() {
            @Override
            public OperationStatus<IProvisionResult> mirrorByFixIds(FixRepoDesc source, FixRepoDescLocal target, Set<String> fixIds,
                    IProgressMonitor monitor) {
                return mirror(source, target, f -> fixIds == null || fixIds.contains(f.getFixID()) || fixIds.contains(f.getInternalName()));
            }

            @Override
            public OperationStatus<IProvisionResult> mirrorByProductID(FixRepoDesc source, FixRepoDescLocal target,
                    HashSet<String> productIds, IProgressMonitor monitor) {
                return mirror(source, target, f -> productIds == null || products(f).stream().anyMatch(productIds::contains));
            }
        };
    }

    /** Copies the matching fixes of source into the mirror folder target. */
    static OperationStatus<IProvisionResult> mirror(FixRepoDesc source, FixRepoDescLocal target, java.util.function.Predicate<IFixUnit> which) {
        try {
            List<IFixUnit> chosen = load(source).stream().filter(which).collect(Collectors.toList());
            File folder = target.getLocationFile();
            Properties p = RepositoryContent.load(folder.toURI());
            Set<String> ids = new LinkedHashSet<>(Product.split(p.getProperty("fixes")));
            for (IFixUnit f : chosen) {
                ((RepoFix) f).props.forEach((k, v) -> p.setProperty(f.getFixID() + "." + k, (String) v));
                ids.add(f.getFixID());
            }
            p.setProperty("fixes", String.join(",", ids));
            RepositoryContent.store(folder, p);
            return OperationStatus.ok(() -> chosen);
        } catch (IOException | FixServiceException e) {
            return new OperationStatus<>(IStatus.ERROR, 0, e.getMessage(), null);
        }
    }

    public static OperationStatus<IFixDependencyResult> validate(IFixService service, FixRepoDesc repo, Set<String> fixIds)
            throws FixServiceException {
        List<IFixUnit> all = load(repo);
        Set<String> installedIds = installed(service).stream().map(IFixUnit::getFixID).collect(Collectors.toSet());
        List<IFixUnit> missing = new ArrayList<>();
        List<IFixUnit> selected = new ArrayList<>();
        for (String id : fixIds) {
            IFixUnit f = find(all, id);
            if (f == null) {
                Properties p = new Properties();
                p.setProperty(id + ".name", id);
                missing.add(new RepoFix(id, p));
            } else {
                selected.add(f);
            }
        }
        DependencyResult r = resolve(selected, all, installedIds);
        r.missing.addAll(missing);
        int severity = r.missing.isEmpty() && r.unsatisfied.isEmpty() ? IStatus.OK : IStatus.ERROR;
        return new OperationStatus<>(severity, 0, severity == IStatus.OK ? "OK" : "Fixes are missing", r);
    }

    /** The platform codes of the repository's fixes, comma-separated; ALL when no fix names any. */
    public static String platforms(FixRepoDesc repo) throws FixServiceException {
        Set<String> platforms = new LinkedHashSet<>();
        load(repo).forEach(f -> platforms.addAll(f.getTargetPlatforms()));
        return platforms.isEmpty() ? "ALL" : String.join(",", platforms);
    }

    public static String encode(byte[] password) {
        return Base64.getEncoder().encodeToString(password);
    }

    public static IPrivacyResponse privacyResponse(FixRepoDescRemote repo) {
        return new IPrivacyResponse() {
            @Override
            public UserPrivacyChoice getUserPrivacyAnswer() {
                return PRIVACY.getOrDefault(repo.getLocation(), UserPrivacyChoice.PROMPT);
            }

            @Override
            public void setUserPrivacyAnswer(UserPrivacyChoice answer) {
                PRIVACY.put(repo.getLocation(), answer);
            }

            @Override
            public String getPrivacyMessage(boolean html) {
                String m = "May the fix server " + repo.getLocation() + " collect usage statistics of this installation?";
                return html ? "<p>" + m + "</p>" : m;
            }
        };
    }

    public static IStatus login(FixRepoDescRemote repo) {
        String base = repo.getLocation().toString();
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(base.endsWith("/") ? base + "install.prop" : base + "/install.prop")
                    .toURL().openConnection();
            String auth = authorization(repo);
            if (auth != null) {
                c.setRequestProperty("Authorization", auth);
            }
            int code = c.getResponseCode();
            return code == 200 ? Status.OK_STATUS : new Status(IStatus.ERROR, PLUGIN, code, "The fix server answers " + code, null);
        } catch (IOException | IllegalArgumentException e) {
            return new Status(IStatus.ERROR, PLUGIN, "Cannot reach " + base, e);
        }
    }

    /** The HTTP Basic Authorization header of the repository's login (its user credentials, else its user and password); null without a user. */
    private static String authorization(FixRepoDescRemote repo) {
        String user = repo.getEmpowerUserId();
        char[] pw = repo.getEmpowerPassword();
        if (repo.getUserCredentials() != null && repo.getUserCredentials().getUser() != null) {
            user = repo.getUserCredentials().getUser();
            pw = repo.getUserCredentials().getPassword();
        }
        if (user == null) {
            return null;
        }
        String pair = user + ":" + new String(pw == null ? new char[0] : pw);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the folder under context; the repository as the server offers it. */
    public static List<FixRepoDescRemote> publish(String context, File folder) throws FixServiceException {
        try {
            List<FixRepoDescRemote> result = new ArrayList<>();
            for (URL url : WEB.publishWebRepository(context, folder)) {
                result.add(new FixRepoDescRemote(context, url));
            }
            return result;
        } catch (WebRepositoryException | java.net.URISyntaxException e) {
            throw new FixServiceException(e.getMessage(), e);
        }
    }

    public static void tearDown(String context) throws FixServiceException {
        try {
            WEB.tearDownWebContext(context);
        } catch (WebRepositoryException e) {
            throw new FixServiceException(e.getMessage(), e);
        }
    }

    public static void remove(FixRepoDescLocal repo) {
        org.apache.commons.io.FileUtils.deleteQuietly(repo.getLocationFile());
    }

    public static IStatus checkMirror(FixRepoDescLocal repo) throws FixServiceException {
        List<IFixUnit> all = load(repo);
        DependencyResult r = resolve(all, all, Collections.emptySet());
        return r.unsatisfied.isEmpty() ? Status.OK_STATUS
                : new Status(IStatus.ERROR, PLUGIN, "Fixes needed but missing: "
                        + r.unsatisfied.stream().map(IFixUnit::getFixID).collect(Collectors.joining(", ")));
    }

    private static Collection<IFixUnit> installed(IFixService service) {
        try {
            return service.getInstalledFixUnits();
        } catch (FixServiceException e) {
            return Collections.emptyList();
        }
    }

    private static Set<String> products(IFixUnit f) {
        return f.getTargetProducts().stream().map(ITargetProduct::getName).collect(Collectors.toSet());
    }

    private static IFixUnit find(Collection<IFixUnit> fixes, String id) {
        return fixes.stream().filter(f -> id.equals(f.getFixID()) || id.equals(f.getInternalName())).findFirst().orElse(null);
    }

    /** The selected fixes with the fixes they need (from available), and the needed ones neither available nor installed. */
    static DependencyResult resolve(Collection<IFixUnit> selected, Collection<IFixUnit> available, Set<String> installedIds) {
        DependencyResult r = new DependencyResult();
        List<IFixUnit> todo = new ArrayList<>(selected);
        Set<String> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            IFixUnit f = todo.remove(0);
            if (!seen.add(f.getFixID())) {
                continue;
            }
            r.computed.add(f);
            if (f instanceof RepoFix) {
                for (String req : Product.split(((RepoFix) f).props.getProperty("requires"))) {
                    IFixUnit dep = find(available, req);
                    if (dep != null) {
                        todo.add(dep);
                    } else if (!installedIds.contains(req)) {
                        Properties p = new Properties();
                        p.setProperty(req + ".name", req);
                        r.unsatisfied.add(new RepoFix(req, p));
                    }
                }
            }
        }
        return r;
    }

    static final class DependencyResult implements IFixDependencyResult {
        final List<IFixUnit> computed = new ArrayList<>();
        final List<IFixUnit> missing = new ArrayList<>();
        final List<IFixUnit> unsatisfied = new ArrayList<>();

        @Override
        public Collection<IFixUnit> getComputedDependencies() {
            return computed;
        }

        @Override
        public Collection<IFixUnit> getMissingFixUnit() {
            return missing;
        }

        @Override
        public Collection<IFixUnit> getUnsatisfedDependencies() {
            return unsatisfied;
        }
    }

    /** A session installing fixes of a repository, or uninstalling installed fixes. */
    private static final class Session implements IFixProvisionSession {
        private final List<IFixUnit> offered;
        private final Set<String> installedNames;
        private final boolean uninstall;
        private final IFixService service;
        private List<IFixUnit> resolved = new ArrayList<>();
        /** the image an image session writes */
        private File image;
        /** the options of an install session */
        private ProvisionOptions options;

        Session(List<IFixUnit> offered, Set<String> installedNames, boolean uninstall, IFixService service) {
            this.offered = offered;
            this.installedNames = installedNames;
            this.uninstall = uninstall;
            this.service = service;
        }

        @Override
        public OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(IProgressMonitor monitor) {
            return OperationStatus.ok(new ArrayList<>(offered));
        }

        @Override
        public OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(Set<String> products, IProgressMonitor monitor) {
            return OperationStatus.ok(offered.stream().filter(f -> products.stream().anyMatch(products(f)::contains))
                    .collect(Collectors.toList()));
        }

        @Override
        public OperationStatus<IFixDependencyResult> resolveSelectedFixes(Collection<IFixUnit> fixes, IProgressMonitor monitor) {
            Set<String> installedIds = installed(service).stream().map(IFixUnit::getFixID).collect(Collectors.toSet());
            DependencyResult r = uninstall ? new DependencyResult() : resolve(fixes, offered, installedIds);
            if (uninstall) {
                r.computed.addAll(fixes);
            }
            resolved = new ArrayList<>(r.computed);
            return r.unsatisfied.isEmpty() ? OperationStatus.ok(r)
                    : new OperationStatus<>(IStatus.ERROR, 0, "Fixes needed but missing: "
                            + r.unsatisfied.stream().map(IFixUnit::getFixID).collect(Collectors.joining(", ")), r);
        }

        @Override
        public OperationStatus<IProvisionResult> executeProvision(IProgressMonitor monitor) {
            File dir = new File(service.getSUMHomeDir(), "installed");
            List<IFixUnit> passed = new ArrayList<>();
            try {
                if (image != null) {
                    Properties p = new Properties();
                    for (IFixUnit f : resolved) {
                        ((RepoFix) f).props.forEach((k, v) -> p.setProperty(f.getFixID() + "." + k, (String) v));
                        passed.add(f);
                    }
                    p.setProperty("fixes", resolved.stream().map(IFixUnit::getFixID).collect(Collectors.joining(",")));
                    RepositoryContent.storeImage(image, p);
                    return OperationStatus.ok(() -> passed);
                }
                List<String> shutdown = resolved.stream().filter(IFixUnit::isShutdownRequired).map(IFixUnit::getFixID)
                        .collect(Collectors.toList());
                if (!uninstall && !shutdown.isEmpty()
                        && (options == null || !options.getSuppressedErrorCodes().contains(ErrorCodes.SHUTDOWN_REQUIRED))) {
                    return new OperationStatus<>(IStatus.ERROR, ErrorCodes.SHUTDOWN_REQUIRED,
                            "The installation's processes must be stopped to install " + String.join(", ", shutdown), () -> passed);
                }
                for (IFixUnit f : resolved) {
                    File record = new File(dir, f.getFixID() + ".prop");
                    if (uninstall) {
                        if (record.delete()) {
                            passed.add(f);
                        }
                    } else {
                        dir.mkdirs();
                        Properties p = new Properties();
                        p.setProperty("fixID", f.getFixID());
                        p.setProperty("name", f.getName());
                        p.setProperty("group", f.getGroupName());
                        p.setProperty("internalName", f.getInternalName());
                        p.setProperty("products", String.join(",", products(f)));
                        p.setProperty("shutdownRequired", String.valueOf(f.isShutdownRequired()));
                        p.setProperty("installDate", String.valueOf(System.currentTimeMillis()));
                        try (OutputStream out = new FileOutputStream(record)) {
                            p.store(out, "fix installed from " + f.getClass().getSimpleName());
                        }
                        installedNames.add(f.getInternalName());
                        passed.add(f);
                    }
                }
            } catch (IOException e) {
                return new OperationStatus<>(IStatus.ERROR, 0, e.getMessage(), () -> passed);
            }
            return OperationStatus.ok(() -> passed);
        }

        @Override
        public Map<String, String> getReadmes(Collection<IFixUnit> fixes) {
            Map<String, String> readmes = new LinkedHashMap<>();
            for (IFixUnit f : fixes) {
                readmes.put(f.getInternalName(), f instanceof RepoFix ? ((RepoFix) f).props.getProperty("readme", "") : "");
            }
            return readmes;
        }
    }

    /** A fix of a repository's install.prop. */
    static final class RepoFix implements IFixUnit {
        final String id;
        final Properties props = new Properties();
        boolean installed;

        RepoFix(String id, Properties p) {
            this.id = id;
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(id + ".")) {
                    props.setProperty(key.substring(id.length() + 1), p.getProperty(key));
                }
            }
        }

        @Override
        public String getFixID() {
            return id;
        }

        @Override
        public String getName() {
            return props.getProperty("name", id);
        }

        @Override
        public String getGroupName() {
            return props.getProperty("group", "");
        }

        @Override
        public String getInternalName() {
            return id + "_" + getVersion();
        }

        @Override
        public String getVersion() {
            return props.getProperty("version", "1");
        }

        @Override
        public java.util.Date getInstallDate() {
            return null;
        }

        @Override
        public Collection<ITargetProduct> getTargetProducts() {
            return Product.split(props.getProperty("products")).stream().map(n -> (ITargetProduct) new ITargetProduct() {
                @Override
                public String getName() {
                    return n;
                }

                @Override
                public String toPlainForm() {
                    return PLAIN_FORM_PREFIX + n;
                }
            }).collect(Collectors.toList());
        }

        @Override
        public long getDownloadSize() {
            return Long.parseLong(props.getProperty("size", "0").trim());
        }

        @Override
        public FixUnitState getState() {
            return installed ? FixUnitState.REINSTALL_AVAILABLE : FixUnitState.NOT_INSTALLED;
        }

        @Override
        public Collection<String> getTargetPlatforms() {
            return Product.split(props.getProperty("platforms"));
        }

        @Override
        public boolean isShutdownRequired() {
            return Boolean.parseBoolean(props.getProperty("shutdownRequired"));
        }
    }

}
