/*
 * Prepares the database and a background job runner when the web application starts, and stops the
 * runner when it ends. init reads the connection properties for the current environment and runs
 * the two SQL scripts on a short-lived connection. On that same connection it loads the Item
 * model's metadata. It then starts a Quartz scheduler whose job factory hands out CoreJob
 * instances bound to ItemImportProcess and those same properties. The scheduler field is set only
 * by init and read by destroy.
 */
package app.config;

import app.models.Item;
import app.processes.ItemImportProcess;

import core.io.helper.DBHelper;
import core.io.model.CoreJob;

import java.io.IOException;
import java.util.Map;

import org.javalite.activejdbc.DB;
import org.javalite.activejdbc.ModelDelegate;
import org.javalite.activeweb.AppContext;
import org.javalite.activeweb.Bootstrap;
import org.javalite.activeweb.Configuration;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class AppBootstrap extends Bootstrap {

    /**
     * Shared by the two lifecycle methods: init creates and starts it, destroy shuts it down.
     */
    private Scheduler scheduler;

    @Override
    public void init(AppContext context) {
        Map<String, String> properties;
        try {
            // Wrapping the checked IOException stops startup when the properties can't be read,
            // instead of going on without connection settings.
            properties = DBHelper.getProperties(Configuration.getEnv());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Creates the tables, and reads the models' metadata once before any controller is created.
        DB db = new DB();
        db.open(properties.get("driver"), properties.get("url"), properties.get("userName"), properties.get("password"));
        try {
            // process_entry.sql runs before schema.sql; both are read from the classpath through
            // the RUNSCRIPT statement.
            db.exec("RUNSCRIPT FROM 'classpath:/process_entry.sql'");
            db.exec("RUNSCRIPT FROM 'classpath:/schema.sql'");
            ModelDelegate.metaModelOf(Item.class);
        } finally {
            // Closed in finally so a failing script or metadata load doesn't leave this connection
            // open on the starting thread.
            db.close();
        }
        // Runs the waiting item imports every two seconds; Quartz gets each CoreJob from this factory.
        try {
            scheduler = new StdSchedulerFactory().getScheduler();
            // Quartz calls this factory for each firing. The bundle and scheduler arguments are
            // ignored and every call builds a fresh CoreJob, so no job object is reused between
            // runs. The properties map captured here is the one read at startup.
            scheduler.setJobFactory((bundle, owner) -> {
                CoreJob job = new CoreJob(ItemImportProcess.class);
                job.setDbProperties(properties);
                return job;
            });
            // The job detail names only the CoreJob class, which the factory above replaces. The
            // trigger sets no start time, so it first fires as soon as the scheduler runs and then
            // repeats with no end.
            scheduler.scheduleJob(JobBuilder.newJob(CoreJob.class).build(),
                    TriggerBuilder.newTrigger().withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(2)).build());
            scheduler.start();
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void destroy(AppContext context) {
        try {
            // shutdown() with no argument does not wait for a job that is still running.
            scheduler.shutdown();
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }
}
