/*
 * Samples a metering value for one runtime component from a MeteringInstance on a timer and
 * accumulates it into per-hour records held by a MeteringDataManagerImpl. After a start delay,
 * start() initializes the data manager, then starts a license watch, then starts data collection.
 * The license watch reads a license key or a contract assignment, takes a metric and metering type
 * from it, and hands them to the metering instance. Each collection run compares those values, or
 * the instance's own values, with the current result and restarts collection when they differ; it
 * then updates the hour's statistics and flushes. Calls into the metering instance lock on that
 * instance; metric and metering handling locks on this object; result reads and contract
 * assignment lock on the data manager.
 */
package com.zallador.platform.management.metering.impl;

import static com.zallador.platform.management.util.EqualityTools.isSameClass;
import static com.zallador.platform.management.util.EqualityTools.isSameObject;
import static com.zallador.platform.management.util.EqualityTools.nullAgnosticEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.metering.ContractAssignment;
import com.zallador.platform.management.common.metering.MeteringDataResult;
import com.zallador.platform.management.common.metering.MeteringManager;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.metering.spi.MeteringInstance;
import com.zallador.platform.management.util.HashTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class MeteringManagerImpl implements MeteringManager
{

    static final Logger logger = LoggerFactory.getSlf4jLogger( MeteringManagerImpl.class );

    /**
     * Fallback metric used when the metering instance returns null or an empty string.
     */
    private static final String DEFAULT_METRIC = "";
    /**
     * Fallback metering type used when the instance returns null or empty; getMeteringDataResult
     * also substitutes it in the returned result.
     */
    private static final String DEFAULT_METERING = "MNO";

    /**
     * Regex checked with String.matches against the lowercased environment value, so the whole
     * value must match: "YES" becomes "yes" and matches, but "yes " does not.
     */
    private static String HOUR_SWITCH_IGNORE_VALUES = "yes|1";

    /**
     * Start and end tags that getManagedLicenseValue looks for in the license key text to extract
     * the metric.
     */
    private static final String PRICE_UNIT = "<PriceUnit>";
    private static final String PRICE_UNIT_END = "</PriceUnit>";

    /**
     * Start and end tags used the same way to extract the metering type.
     */
    private static final String METERING = "<Metering>";
    private static final String METERING_END = "</Metering>";

    /**
     * Milliseconds. start() uses this delay once before its setup task and again as the first-run
     * delay of the collection timer, so the first sample comes about 20 s after start().
     */
    private static final long START_DELAY = 10_000L;
    /**
     * Converts the interval from seconds to milliseconds: an interval of 60 gives a timer period
     * of 60_000 ms.
     */
    private static final long DATA_COLLECTION_TIMER_INTERVAL_FACTOR = 1000L;
    /**
     * Period of the license-watch timer in ms; its first run is scheduled with zero delay.
     */
    private static final long METERING_REQUIRED_STATE_CHANGE_TIMER_INTERVAL = 60_000L;

    /**
     * Accepted interval range in seconds, inclusive. A value outside it, for example 0 or 3600, is
     * replaced by DEFAULT_INTERVAL (60).
     */
    private static final long MIN_INTERVAL = 1L;
    private static final long MAX_INTERVAL = 1800L;
    private static final long DEFAULT_INTERVAL = 60L;

    final private static String DEFAULT_LOG_MESSAGE = "{}: {}";

    private ConfigurationService configurationService;

    /**
     * Every call into this instance is synchronized on it. When it is null, neither timer starts,
     * getMeteringDataResult returns no hour data and isInitialized returns false.
     */
    MeteringInstance meteringInstance;

    /**
     * A value of -1 means no hour has been recorded yet. The first handleHourSwitch call stores
     * the current hour without switching.
     */
    private int meteringHour = -1;

    private RuntimeComponentEx runtimeComponent;

    private MeteringDataManagerImpl meteringDataManager;

    private Timer dataCollectionTimer;

    private Timer meteringRequiredStateChangeTimer;

    /**
     * Last metric and metering type taken from the license key or a contract assignment.
     * handleMetricAndMeteringValues compares these instead of the instance's values while
     * managedMetricAndMetering is true.
     */
    private String lastManagedLicenseMetric;

    private String lastManagedLicenseMetering;

    /**
     * Null until first needed, then filled once from the environment by ignoreHourSwitch().
     */
    private Boolean ignoreHourSwitch;

    /**
     * Cached only once found; a null lookup result is not stored, so the lookup is repeated on the
     * next call.
     */
    private ConfigurationInstance commonLicenseConfigurationInstance;

    /**
     * Set by the last license-watch run: true when a managed metric was found.
     */
    private boolean managedMetricAndMetering;

    /**
     * The first detected metric or metering difference only records the values; restarts happen
     * only on later differences.
     */
    private boolean isInitialExecution = true;

    /**
     * Last validated interval in seconds, written while the collection timer is being scheduled
     * and copied into the hour data on each sample.
     */
    private long currentTimerInterval;

    /**
     * A negative return value makes updateMeteringValues drop the sample before any hour data is
     * touched.
     */
    private long getMeteringValue() throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            return meteringInstance.getMeteringValue( runtimeComponent );
        }
    }

    private void setMeteringRequiredStateChangeTimer( final Timer meteringRequiredStateChangeTimer )
    {
        this.meteringRequiredStateChangeTimer = meteringRequiredStateChangeTimer;
    }

    /**
     * Created lazily. Stopping cancels the timer and clears the field, so the next start gets a
     * fresh Timer; a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer getMeteringRequiredStateChangeTimer()
    {
        if ( this.meteringRequiredStateChangeTimer == null )
        {
            this.meteringRequiredStateChangeTimer = new Timer();
        }
        return this.meteringRequiredStateChangeTimer;
    }

    private void setDataCollectionTimer( final Timer dataCollectionTimer )
    {
        this.dataCollectionTimer = dataCollectionTimer;
    }

    /**
     * Lazily created for the same reason as the license-watch timer: stopDataCollectionTimer
     * clears this field after cancelling.
     */
    private Timer getDataCollectionTimer()
    {
        if ( this.dataCollectionTimer == null )
        {
            this.dataCollectionTimer = new Timer();
        }

        return this.dataCollectionTimer;
    }

    private String getLicenseMetricFromMeteringInstance() throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            // A null or empty metric from the instance is replaced by DEFAULT_METRIC, so the
            // caller's comparison never sees null from this path.
            String metric = meteringInstance.getLicenseMetric( runtimeComponent );
            if ( metric == null || metric.isEmpty() )
            {
                metric = DEFAULT_METRIC;
            }
            return metric;
        }
    }

    private String getLicenseMeteringFromMeteringInstance() throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            String metering = meteringInstance.getLicenseMetering( runtimeComponent );
            if ( metering == null || metering.isEmpty() )
            {
                metering = DEFAULT_METERING;
            }
            return metering;
        }
    }

    private long getCurrentTimerInterval()
    {
        return this.currentTimerInterval;
    }

    private void setCurrentTimerInterval( final long timerInterval )
    {
        this.currentTimerInterval = timerInterval;
    }

    /**
     * Clamps the instance's interval to the valid range and records it as a side effect. For
     * example, a returned 0 becomes 60, is stored, and leads to a 60_000 ms period.
     */
    private long getTimerIntervalFromMeteringInstance() throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            long interval = meteringInstance.getTimerInterval( runtimeComponent );
            if ( interval < MIN_INTERVAL || interval > MAX_INTERVAL )
            {
                interval = DEFAULT_INTERVAL;
            }
            setCurrentTimerInterval( interval );
            return interval;
        }
    }

    /**
     * Passes a metric taken from the license key or contract to the metering instance; the null
     * left after a managed metric disappears is passed on as well.
     */
    private void setManagedLicenseMetric( final String licenseMetric ) throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            meteringInstance.setLicenseMetricFromLicenseKey( runtimeComponent, licenseMetric );
        }
    }

    private void setManagedLicenseMetering( final String licenseMetering ) throws PlatformManagerException
    {
        synchronized ( meteringInstance )
        {
            meteringInstance.setLicenseMeteringFromLicenseKey( runtimeComponent, licenseMetering );
        }
    }

    protected long getStartDelay()
    {
        return START_DELAY;
    }

    protected ConfigurationService getConfigurationService()
    {
        return this.configurationService;
    }

    protected String getIgnoreHourSwitchEnvVar()
    {
        return System.getenv( "LICENSE_METERING_IGNORE_HOUR_SWITCH" );
    }

    /**
     * Returns TRUE only when the variable is set and its lowercased value matches
     * HOUR_SWITCH_IGNORE_VALUES. An unset or empty variable, any other value, or any exception
     * while reading it gives FALSE.
     */
    protected Boolean getIgnoreHourSwitchFromEnvVar()
    {
        try
        {
            String env = getIgnoreHourSwitchEnvVar();
            if ( env == null || env.isEmpty() )
            {
                logger.debug( "Environment variable '$LICENSE_METERING_IGNORE_HOUR_SWITCH' not set" );
            } else
            {
                logger.debug( String.format( "Environment variable '$LICENSE_METERING_IGNORE_HOUR_SWITCH' set to '%s'.", env ) );
                if ( env.toLowerCase( Locale.getDefault() ).matches( HOUR_SWITCH_IGNORE_VALUES ) )
                {
                    logger.debug( "Hour switch ignored!" );
                    return Boolean.TRUE;
                }
            }
        } catch ( Exception e )
        {
            logger.debug( "Environment variable '$LICENSE_METERING_IGNORE_HOUR_SWITCH' not set: {}", e );
        }
        logger.debug( "Hour switch NOT ignored!" );
        return Boolean.FALSE;
    }

    protected MeteringInstance getMeteringInstance()
    {
        return meteringInstance;
    }

    private RuntimeComponentEx getRuntimeComponent()
    {
        return this.runtimeComponent;
    }

    /**
     * These accessors read and write the data manager's MeteringDataResult, so the current metric,
     * metering and contract item identifier are kept in that object rather than in fields of this
     * class.
     */
    private String getCurrentLicenseMetric()
    {
        return getMeteringDataManager().getMeteringDataResult().getMetric();
    }

    private void setCurrentLicenseMetric( final String metric )
    {
        getMeteringDataManager().getMeteringDataResult().setMetric( metric );
    }

    private String getCurrentLicenseMetering()
    {
        return getMeteringDataManager().getMeteringDataResult().getMetering();
    }

    private void setCurrentLicenseMetering( final String metering )
    {
        getMeteringDataManager().getMeteringDataResult().setMetering( metering );
    }

    private String getCurrentContractItemIdentifier()
    {
        return getMeteringDataManager().getMeteringDataResult().getContractItemIdentifier();
    }

    private void setCurrentContractItemIdentifier( final String contractItemIdentifier )
    {
        getMeteringDataManager().getMeteringDataResult().setContractItemIdentifier( contractItemIdentifier );
    }

    @Override
    public String getRuntimeComponentId()
    {
        return getRuntimeComponent().getId();
    }

    /**
     * Created on first use and keyed by the runtime component id, so runtimeComponent must already
     * be set.
     */
    protected MeteringDataManagerImpl getMeteringDataManager()
    {
        if ( this.meteringDataManager == null )
        {
            this.meteringDataManager = new MeteringDataManagerImpl( getRuntimeComponentId() );
        }
        return this.meteringDataManager;
    }

    public MeteringManagerImpl( ConfigurationService configurationService )
    {
        this.configurationService = configurationService;
    }

    /**
     * Only this constructor sets the metering instance and runtime component, which most other
     * methods dereference.
     */
    public MeteringManagerImpl( ConfigurationService configurationService, MeteringInstance meteringInstance,
            RuntimeComponentEx runtimeComponent )
    {

        this( configurationService );

        this.meteringInstance = meteringInstance;
        this.runtimeComponent = runtimeComponent;
    }

    public void start()
    {
        start( getStartDelay() );
    }

    /**
     * Each call creates its own single-thread executor for a one-time setup task.
     */
    public void start( long startDelay )
    {

        final ScheduledThreadPoolExecutor timerThread = new ScheduledThreadPoolExecutor( 1 );

        // The license watch starts before collection, and its first check runs at once, so a
        // managed metric is normally known before the first sample. A PlatformManagerException
        // skips the remaining steps and is only logged.
        timerThread.schedule( () -> {
            try
            {
                getMeteringDataManager().initialize();
                startMeteringRequiredStateChangeTimer();
                startDataCollectionTimer( startDelay );
            } catch ( PlatformManagerException e )
            {
                logger.debug( DEFAULT_LOG_MESSAGE, getRuntimeComponentId(), e );
            }
        }, startDelay, TimeUnit.MILLISECONDS );
        // runs the scheduled task, then ends its (non-daemon) thread, which kept the JVM from ending
        timerThread.shutdown();
    }

    /**
     * Uses the default delay; this is the overload used for a restart after a metric change, so
     * the first new sample comes 10 s later.
     */
    protected void startDataCollectionTimer() throws PlatformManagerException
    {
        startDataCollectionTimer( getStartDelay() );
    }

    /**
     * Timer.schedule with a period uses fixed-delay execution. The interval is read only here, so
     * a change in the instance's interval takes effect only when collection is restarted.
     */
    protected void startDataCollectionTimer( final long delay ) throws PlatformManagerException
    {
        if ( getMeteringInstance() == null )
        {
            logDebugMessage( "Metering instance not available! Data collection timer not started!" );
            return;
        }
        // A PlatformManagerException from a run is logged so the timer keeps running; an uncaught
        // exception would end the Timer's thread and its schedule.
        getDataCollectionTimer().schedule( new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    updateMeteringValues();
                } catch ( PlatformManagerException e )
                {
                    logger.debug( DEFAULT_LOG_MESSAGE, getRuntimeComponentId(), e );
                }
            }
        }, delay, getDataCollectionTimerInterval() );

        logDebugMessage( "Data collection timer started at: " + LocalDateTime.now() );
    }

    private long getDataCollectionTimerInterval() throws PlatformManagerException
    {
        return getTimerIntervalFromMeteringInstance() * getDataCollectionTimerIntervalFactor();
    }

    @Override
    public void stop()
    {
        stopDataCollectionTimer();
        stopMeteringRequiredStateChangeTimer();
    }

    /**
     * Clears the field so getDataCollectionTimer builds a new Timer later. The metering data is
     * reset even when no timer was running.
     */
    private void stopDataCollectionTimer()
    {
        if ( this.dataCollectionTimer != null )
        {
            this.dataCollectionTimer.cancel();
            setDataCollectionTimer( null );
        }
        getMeteringDataManager().resetMeteringData();
        logDebugMessage( "Data collection timer stopped at: " + LocalDateTime.now() );
    }

    /**
     * Without a key of type SAGLIC, the change handling runs once, synchronously, so a stored
     * contract assignment is still applied; the periodic check is not scheduled.
     */
    protected void startMeteringRequiredStateChangeTimer() throws PlatformManagerException
    {
        if ( getMeteringInstance() == null )
        {
            logDebugMessage( "Metering instance not available! Metering required state change timer not started!" );
            return;
        }

        if ( !hasSAGLICLicenseKey() )
        {
            logDebugMessage( "No Common-LicLoc ConfigurationInstance of type SAGLIC found! Metering required state change timer not started!" );
            handleChangeOfManagedLicenseMetricOrLicenseMetering();
            return;
        }

        logDebugMessage( "Common-LicLoc ConfigurationInstance of type SAGLIC found!" );
        getMeteringRequiredStateChangeTimer().schedule( new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    handleChangeOfManagedLicenseMetricOrLicenseMetering();
                } catch ( PlatformManagerException e )
                {
                    logger.debug( DEFAULT_LOG_MESSAGE, getRuntimeComponentId(), e );
                }
            }
        }, 0, getMeteringRequiredStateChangeTimerInterval() );

        logDebugMessage( "Metering required state change timer started at: " + LocalDateTime.now() );
    }

    /**
     * Finds the COMMON-LICLOC configuration instance, loads its configuration and returns true
     * only for a LicenseLocation whose type is SAGLIC. A missing instance, another type or a
     * caught exception gives false.
     */
    protected boolean hasSAGLICLicenseKey()
    {
        ConfigurationInstance commonLicLocConfigurationInstance = null;
        boolean licTypeFound = false;
        try
        {
            commonLicLocConfigurationInstance = getConfigurationInstance( "COMMON-LICLOC" );
            if ( commonLicLocConfigurationInstance != null )
            {
                Object configuration = getConfigurationService().loadConfiguration( getRuntimeComponentId(),
                        commonLicLocConfigurationInstance.getId(), null );
                if ( configuration instanceof LicenseLocation )
                {
                    licTypeFound = LicType.SAGLIC == ( (LicenseLocation) configuration ).getType();
                }
            }
        } catch ( NullPointerException | IOException | PlatformManagerException e )
        {
            logger.error( getRuntimeComponentId(), e );
        }
        return licTypeFound;
    }

    private void stopMeteringRequiredStateChangeTimer()
    {
        if ( this.meteringRequiredStateChangeTimer != null )
        {
            this.meteringRequiredStateChangeTimer.cancel();
            setMeteringRequiredStateChangeTimer( null );
        }
    }

    private void setLastManagedLicenseMetric( final String managedLicenseMetric )
    {
        this.lastManagedLicenseMetric = managedLicenseMetric;
    }

    private String getLastManagedLicenseMetric()
    {
        return this.lastManagedLicenseMetric;
    }

    private void setLastManagedLicenseMetering( final String managedLicenseMetering )
    {
        this.lastManagedLicenseMetering = managedLicenseMetering;
    }

    private String getLastManagedLicenseMetering()
    {
        return this.lastManagedLicenseMetering;
    }

    /**
     * Order matters: the hour switch runs first so the sample goes into the correct hour, and the
     * metric check may restart collection before this sample is recorded.
     */
    protected void updateMeteringValues() throws PlatformManagerException
    {
        logDebugMessage( "Metering started at: " + LocalDateTime.now() );

        handleHourSwitch();

        // check for changes of license metric or metering type
        handleMetricAndMeteringValues();

        // get current metering value and do nothing if it is invalid
        long currentMeteringValue = getMeteringValue();
        // A negative value skips the sample, so latest, min, max, total and count stay unchanged.
        if ( currentMeteringValue < 0 )
        {
            return;
        }

        // update timer interval in MeteringDataImpl
        updateTimerInterval( getCurrentTimerInterval() );

        // update latest
        updateLatest( currentMeteringValue );

        // update maximum
        updateMaximum( currentMeteringValue );

        // update minimum
        updateMinimum( currentMeteringValue );

        // get current timestamp
        Instant instant = Instant.now();
        // One timestamp is used both for the hour's timestamp and for the measuring point, so the
        // two always agree.
        Long currentTimestamp = instant.toEpochMilli();

        // update timestamp
        updateTimestamp( currentTimestamp );

        // update total
        updateTotal( currentMeteringValue );

        // add measuring point
        updateMeasuringPointList( currentTimestamp, currentMeteringValue );

        // increment number of values
        incrementNumberOfValues();

        // flush (persist) data
        flushData();
    }

    protected void flushData()
    {
        logDebugMessage( "Store metering values in cache file" );
        getMeteringDataManager().flush();
    }

    /**
     * Switches to the next metering hour if the metering hour has changed.
     */
    protected void handleHourSwitch()
    {
        // When the environment variable disables switching, all samples stay in the same hour
        // record.
        if ( ignoreHourSwitch() )
        {
            return;
        }

        final int currentHour = getCurrentHour();

        // Initialize metering hour.
        if ( meteringHour < 0 )
        {
            this.meteringHour = currentHour;
            return;
        }

        // Compares only the hour of day from the local clock. For example, a stored hour of 13 and
        // a current hour of 14 rotate the hour data once, then store 14.
        if ( currentHour != meteringHour )
        {
            getMeteringDataManager().switchHours();
            this.meteringHour = currentHour;

            logDebugMessage( "Metering hour has changed!" );
        }
    }

    private boolean ignoreHourSwitch()
    {
        if ( this.ignoreHourSwitch == null )
        {
            this.ignoreHourSwitch = getIgnoreHourSwitchFromEnvVar();
        }
        return this.ignoreHourSwitch;
    }

    protected int getCurrentHour()
    {
        return LocalTime.now().getHour();
    }

    private void updateLatest( long currentMeteringValue )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        currentHour.setLatest( currentMeteringValue );
    }

    private void updateTimerInterval( long interval )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        currentHour.setTimerInterval( interval );
    }

    private void updateMaximum( long currentMeteringValue )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        Long maximum = currentHour.getMaximum();
        // A missing maximum counts as 0, which does not distort the result because only values of
        // 0 or more reach this point. For example, null with 5 gives 5.
        long currentMaximumValue = maximum == null ? 0 : maximum.longValue();
        currentHour.setMaximum( Math.max( currentMaximumValue, currentMeteringValue ) );
    }

    private void updateMinimum( long currentMeteringValue )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        Long minimum = currentHour.getMinimum();
        // A missing minimum counts as Long.MAX_VALUE, so the first sample becomes the minimum. For
        // example, null with 7 gives 7.
        long currentMinimumValue = minimum == null ? Long.MAX_VALUE : minimum.longValue();
        currentHour.setMinimum( Math.min( currentMinimumValue, currentMeteringValue ) );
    }

    private void updateTotal( long currentMeteringValue )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        Long total = currentHour.getTotal();
        // A missing total counts as 0. For example, a stored 40 plus a sample of 5 gives 45.
        long currentTotalValue = total == null ? 0 : total.longValue();
        currentHour.setTotal( currentTotalValue + currentMeteringValue );
    }

    private void updateTimestamp( Long timestamp )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        currentHour.setTimestamp( timestamp );
    }

    private void updateMeasuringPointList( Long timestamp, long value )
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        currentHour.addMeasuringPoint(
                com.zallador.platform.management.metering.impl.MeasuringPointImplFactory.createImpl( timestamp, Long.valueOf( value ) ) );
    }

    private void incrementNumberOfValues()
    {
        MeteringDataImpl currentHour = getMeteringDataManager().getCurrentHour();
        Long numberOfValues = currentHour.getNumberOfValues();
        // A missing count counts as 0, so the first sample sets it to 1; isInitialized relies on
        // this count.
        long currentNumberOfValues = numberOfValues == null ? 0 : numberOfValues.longValue();
        currentHour.setNumberOfValues( currentNumberOfValues + 1 );
    }

    protected void handleMetricAndMeteringValues() throws PlatformManagerException
    {
        handleMetricAndMeteringValues( this.managedMetricAndMetering );
    }

    /**
     * Checks for changes of license metric or metering type. Fills appropriate logs, resets metering data and restarts the data collection
     * timer.
     */
    protected void handleMetricAndMeteringValues( final boolean isManagedMetricAndMetering ) throws PlatformManagerException
    {
        // Locks this object so the collection task and the license watch cannot interleave their
        // comparisons and updates.
        synchronized ( this )
        {
            String newLicenseMetric = getLastManagedLicenseMetric();
            String newLicenseMetering = getLastManagedLicenseMetering();

            // When unmanaged, the instance's values are used; they already have fallbacks for null
            // or empty. When managed, the last values taken from the license key or contract are
            // used.
            if ( !isManagedMetricAndMetering )
            {
                newLicenseMetric = getLicenseMetricFromMeteringInstance();
                newLicenseMetering = getLicenseMeteringFromMeteringInstance();
            }

            boolean restartDataCollectionTimer = false;

            if ( !nullAgnosticEquals( newLicenseMetric, getCurrentLicenseMetric() ) )
            {
                logDebugMessage( "License metric changed at: " + LocalDateTime.now() );
                restartDataCollectionTimer = true;
            }

            if ( !nullAgnosticEquals( newLicenseMetering, getCurrentLicenseMetering() ) )
            {
                logDebugMessage( "Metering type changed at: " + LocalDateTime.now() );
                restartDataCollectionTimer = true;
            }

            // On the first difference, only the current values are recorded. Later differences
            // stop the timer, flush, and restart with the default delay. When called from the
            // collection task, the running task still finishes after cancel, and the restart
            // builds a new Timer because the field was cleared.
            if ( restartDataCollectionTimer )
            {
                if ( !this.isInitialExecution )
                {
                    stopDataCollectionTimer();
                    flushData();
                    startDataCollectionTimer();
                }
                this.isInitialExecution = false;

                // The current values are updated only after any restart, so the next run compares
                // against them and sees no change.
                setCurrentLicenseMetric( newLicenseMetric );
                setCurrentLicenseMetering( newLicenseMetering );
            }
        }
    }

    protected void handleChangeOfManagedLicenseMetricOrLicenseMetering() throws PlatformManagerException
    {
        handleChangeOfManagedLicenseMetricOrLicenseMetering( null, null, null );
    }

    /**
     * Checks for changes of SAGLIC based licenses and sets license metric and metering type.
     */
    protected void handleChangeOfManagedLicenseMetricOrLicenseMetering( final String newContractItemIdenfier, final String newLicenseMetric,
            final String newLicenseMetering ) throws PlatformManagerException
    {
        // Locks this object, like handleMetricAndMeteringValues, which it calls at the end while
        // still holding the lock.
        synchronized ( this )
        {
            logDebugMessage( "Read license key at: " + LocalDateTime.now() );

            String currentManagedLicenseMetric = null;
            String currentManagedLicenseMetering = null;

            String licenseKey = getLicenseKey();

            // The license-key path wins over any contract assignment and clears the stored
            // contract item identifier.
            if ( hasSAGLICLicenseKey() && licenseKey != null && !licenseKey.isEmpty() )
            {
                logDebugMessage( "License key found!" );
                currentManagedLicenseMetric = getManagedLicenseMetricFromLicenseKey( licenseKey );
                currentManagedLicenseMetering = getManagedLicenseMeteringFromLicenseKey( licenseKey );
                setCurrentContractItemIdentifier( null );
            } else
            {
                logDebugMessage( "No license key found!" );
                // With no new contract given (the periodic check), the stored metric and metering
                // are kept as managed only while a contract item identifier is stored; otherwise
                // both stay null.
                if ( newContractItemIdenfier == null )
                {
                    // get contract assignment from MeteringDataResult
                    logDebugMessage( "Get contract assignment from MeteringDataResult!" );
                    if ( getCurrentContractItemIdentifier() != null )
                    {
                        currentManagedLicenseMetric = getCurrentLicenseMetric();
                        currentManagedLicenseMetering = getCurrentLicenseMetering();
                    }
                } else
                {
                    logDebugMessage( "Use specified contract assignment!" );
                    currentManagedLicenseMetric = newLicenseMetric;
                    currentManagedLicenseMetering = newLicenseMetering;
                }
            }

            // managed license metric available?
            boolean previousManagedMetricAndMetering = this.managedMetricAndMetering;
            // Only the metric decides whether values are managed; a null metering type alone does
            // not change the flag.
            if ( currentManagedLicenseMetric == null )
            {
                logDebugMessage( "No valid license metric available!" );
                this.managedMetricAndMetering = false;
            } else
            {
                logDebugMessage( String.format( "License metric '%s' available!", currentManagedLicenseMetric ) );
                this.managedMetricAndMetering = true;
            }

            // no managed license metric now and none just before?
            if ( !this.managedMetricAndMetering && !previousManagedMetricAndMetering )
            {
                return;
            }

            String latest = getLastManagedLicenseMetric();
            // Each value is passed to the instance only when it differs from the last one. When
            // management ends, both last values become null and the null is passed on.
            if ( !nullAgnosticEquals( currentManagedLicenseMetric, latest ) )
            {
                logDebugMessage( String.format( "License metric has changed from '%s' to '%s'!", latest, currentManagedLicenseMetric ) );
                setLastManagedLicenseMetric( currentManagedLicenseMetric );
                setManagedLicenseMetric( currentManagedLicenseMetric );
            }

            latest = getLastManagedLicenseMetering();
            if ( !nullAgnosticEquals( currentManagedLicenseMetering, latest ) )
            {
                logDebugMessage( String.format( "Metering type has changed from '%s' to '%s'!", latest, currentManagedLicenseMetering ) );
                setLastManagedLicenseMetering( currentManagedLicenseMetering );
                setManagedLicenseMetering( currentManagedLicenseMetering );
            }

            // After the early return, this call always passes true, so it compares the last
            // managed values just stored, including nulls after management ended.
            handleMetricAndMeteringValues( true );
        }

    }

    /**
     * Returns the configuration of the COMMON-LICENSE instance only when it loads as a String. No
     * instance, another type or a caught exception gives null.
     */
    protected String getLicenseKey()
    {
        try
        {
            ConfigurationInstance configurationInstance = getCommonLicenseConfigurationInstance();
            if ( configurationInstance == null )
            {
                return null;
            }

            Object configuration = getConfigurationService().loadConfiguration( getRuntimeComponentId(), configurationInstance.getId(), null );

            if ( !( configuration instanceof String ) )
            {
                return null;
            }

            return (String) configuration;

        } catch ( NullPointerException | IOException | PlatformManagerException e )
        {
            logger.error( getRuntimeComponentId(), e );
        }
        return null;

    }

    protected ConfigurationInstance getCommonLicenseConfigurationInstance()
    {
        if ( this.commonLicenseConfigurationInstance == null )
        {
            this.commonLicenseConfigurationInstance = getConfigurationInstance( "COMMON-LICENSE" );
        }
        return this.commonLicenseConfigurationInstance;
    }

    /**
     * Returns the first instance whose configuration type id equals the argument, or null when
     * none matches or a caught exception occurs.
     */
    protected ConfigurationInstance getConfigurationInstance( String configurationType )
    {
        try
        {
            Collection<ConfigurationInstance> configurationInstances = getConfigurationService()
                    .getConfigurationInstances( getRuntimeComponentId() );
            for ( ConfigurationInstance currentConfigurationInstance : configurationInstances )
            {
                if ( nullAgnosticEquals( configurationType, currentConfigurationInstance.getConfigurationTypeId() ) )
                {
                    return currentConfigurationInstance;
                }
            }
        } catch ( NullPointerException | IOException | PlatformManagerException e )
        {
            logger.error( getRuntimeComponentId(), e );
        }
        return null;
    }

    private String getManagedLicenseMetricFromLicenseKey( String licenseKey )
    {
        return getManagedLicenseValue( licenseKey, PRICE_UNIT, PRICE_UNIT_END );
    }

    private String getManagedLicenseMeteringFromLicenseKey( String licenseKey )
    {
        return getManagedLicenseValue( licenseKey, METERING, METERING_END );
    }

    /**
     * Uses the first start tag and the first end tag after it. For example, "<PriceUnit> Ab-12
     * </PriceUnit>" is trimmed to "Ab-12", and the first letter-digit run gives "Ab". A missing
     * tag or a blank value gives null.
     */
    private String getManagedLicenseValue( String licenseKey, String valueStartTag, String valueEndTag )
    {
        int valueStartIndex = licenseKey.indexOf( valueStartTag );
        if ( valueStartIndex < 0 )
        {
            return null;
        }

        String valueStart = licenseKey.substring( valueStartIndex + valueStartTag.length() );
        int valueEndIndex = valueStart.indexOf( valueEndTag );
        if ( valueEndIndex < 0 )
        {
            return null;
        }

        String value = valueStart.substring( 0, valueEndIndex ).trim();
        if ( value.isEmpty() )
        {
            return null;
        }

        // Only the first run of ASCII letters and digits is kept; a value with none, such as "--",
        // gives null.
        Pattern pattern = Pattern.compile( "[a-zA-Z0-9]+" );
        Matcher matcher = pattern.matcher( value );
        if ( !matcher.find() )
        {
            return null;
        }
        return matcher.group();
    }

    /**
     * Every debug message is prefixed with the runtime component id through the "{}: {}" pattern.
     */
    private void logDebugMessage( String message )
    {
        logger.debug( DEFAULT_LOG_MESSAGE, getRuntimeComponentId(), message );
    }

    /**
     * Overridable hooks for the seconds-to-milliseconds factor and the license-watch period.
     */
    protected long getDataCollectionTimerIntervalFactor()
    {
        return DATA_COLLECTION_TIMER_INTERVAL_FACTOR;
    }

    protected long getMeteringRequiredStateChangeTimerInterval()
    {
        return METERING_REQUIRED_STATE_CHANGE_TIMER_INTERVAL;
    }

    @Override
    public MeteringDataResult getMeteringDataResult()
    {
        MeteringDataManagerImpl manager = getMeteringDataManager();
        // Locks the data manager, so a result read does not overlap a contract assignment or
        // another result read.
        synchronized ( manager )
        {
            // Applies any pending hour switch first, so a query made after the hour changed
            // returns hour data already rotated.
            handleHourSwitch();

            MeteringDataImpl currentHour = null;
            MeteringDataImpl previousHour = null;

            if ( getMeteringInstance() != null )
            {
                currentHour = manager.getCurrentHour();
                previousHour = manager.getPreviousHour();
            }

            String currentLicenseMetric = getCurrentLicenseMetric();
            String currentLicenseMetering = getCurrentLicenseMetering();
            String currentContractItemIdenfier = getCurrentContractItemIdentifier();

            // A null or empty metering is replaced by DEFAULT_METERING only in the returned
            // result; the stored value is left unchanged.
            return MeteringDataResultImplFactory.createMeteringDataResultImpl( getRuntimeComponentId(), currentLicenseMetric,
                    currentLicenseMetering != null && !currentLicenseMetering.isEmpty() ? currentLicenseMetering : DEFAULT_METERING,
                    currentContractItemIdenfier, currentHour, previousHour );
        }
    }

    @Override
    public void setContractAssignment( ContractAssignment contractAssignment ) throws PlatformManagerException
    {
        MeteringDataManagerImpl manager = getMeteringDataManager();
        // Does nothing when the identifier equals the stored one, nulls included. Otherwise the
        // identifier is stored before the change handling runs, so a later periodic check can find
        // it.
        synchronized ( manager )
        {
            String contractItemIdenfier = contractAssignment.getContractItemIdentifier();
            if ( !nullAgnosticEquals( contractItemIdenfier, getCurrentContractItemIdentifier() ) )
            {
                setCurrentContractItemIdentifier( contractItemIdenfier );

                // When a license key of type SAGLIC is present, this handling clears the
                // identifier just stored and the key's values are used instead.
                if ( getMeteringInstance() != null )
                {
                    handleChangeOfManagedLicenseMetricOrLicenseMetering( contractItemIdenfier, contractAssignment.getMetric(),
                            contractAssignment.getMetering() );
                }

                manager.getCurrentHour();
                flushData();
            }
        }
    }

    /**
     * True once either the current or the previous hour holds at least one sample.
     */
    @Override
    public boolean isInitialized()
    {
        if ( getMeteringInstance() == null )
        {
            return false;
        }

        if ( getMeteringDataManager().getCurrentHour().getNumberOfValues().intValue() > 0 )
        {
            return true;
        }

        return getMeteringDataManager().getPreviousHour().getNumberOfValues().intValue() > 0;
    }

    @Override
    public int hashCode()
    {
        // The hash depends only on the runtime component id, and equality compares the runtime
        // component objects.
        return HashTools.getHashCode( new Object[] { runtimeComponent.getId() } );
    }

    @Override
    public boolean equals( final Object other )
    {
        return isSameClass( this, other ) && ( isSameObject( this, other ) || isLogicallyEqual( (MeteringManagerImpl) other ) );
    }

    private boolean isLogicallyEqual( final MeteringManagerImpl other )
    {
        return nullAgnosticEquals( runtimeComponent, other.runtimeComponent );
    }

}
