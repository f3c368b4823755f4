/*
 * Keeps one practitioner's profile in static fields shared by every caller and syncs it with the
 * "users" table, where at most one row is meant to carry is_active 'true'. loadActiveAccount fills
 * the fields from that active row, or from placeholders if there is none. The setters stage edited
 * values, and then addUser or updateUsers write them back. Each database method opens its own
 * DatabaseHelper and closes it before returning, so calls need no set order.
 */
package nds.boca.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.boca.DatabaseHelper;
import app.boca.R;

public class PractitionerRecords
{
    /**
     * Stored as text because the is_active column holds the strings 'true' and 'false', not
     * booleans.
     */
    private final static String INACTIVE="false";
    private final static String NOT_AVAILABLE="N/A";

    private DatabaseHelper dbHelper=null;

    /**
     * Every profile field is static, so the instance setters below change state that all callers
     * share, and so does every load.
     */
    private static String active=INACTIVE;
    private static String account=NOT_AVAILABLE;
    private static String password="";
    private static String lastName=NOT_AVAILABLE;
    private static String firstName=NOT_AVAILABLE;
    private static String middleName=NOT_AVAILABLE;
    private static String suffix=NOT_AVAILABLE;
    private static String medicalGroup ;
    private static String dept ;
    private static String title ;
    private static String phone ;
    private static String extra ;
    private static String spare ;
    /**
     * Holds five keys for callers; setRecordKey replaces them by index, so valid indexes are 0 to
     * 4.
     */
    private static String[] recordKeys={ "record0",
                                         "record1",
                                         "record2",
                                         "record3",
                                         "record4"};

    private static PractitionerRecords instance=null;

    private PractitionerRecords()
    {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the fields are
     * static either way.
     */
    public static synchronized PractitionerRecords getInstance()
    {
        if (instance==null)
            instance=new PractitionerRecords();
        return instance;
    }

    /**
     * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static void setRecordKey(int idx, String value)
    {
        recordKeys[idx]=value;
    }

    /**
     * Fills the names and account with a localized not-entered message and empties the other
     * fields. It marks the profile active, so a profile reset here is treated as the current user
     * when it is saved.
     */
    public static void resetFields(final Context context)
    {
        String notEntered=context.getResources().getString(R.string.Msg_Common_InputYet);
        active="true";
        account=notEntered;
        password="";
        lastName=notEntered;
        firstName=notEntered;
        middleName=notEntered;
        suffix=notEntered;
        medicalGroup="";
        dept="";
        title="";
        phone="";
        extra="";
        spare="";
    }

    /**
     * Reads the first row whose is_active is 'true' and copies its columns into the static fields.
     * If there is no such row, it resets the fields instead. It returns the resulting account,
     * which is the placeholder message when no user is active.
     */
    public static String loadActiveAccount(final Context ctx)
    {
        DatabaseHelper dbHelper=new DatabaseHelper(ctx);
        SQLiteDatabase db=dbHelper.getReadableDatabase();

        Cursor cursor = db.query("users",new String[]{"_id"
                                                    , "is_active"
                                                    , "account"
                                                    , "password"
                                                    , "lastname"
                                                    , "firstname"
                                                    , "middlename"
                                                    , "suffix"
                                                    , "medical_group"
                                                    , "dept"
                                                    , "title"
                                                    , "phone",},
                                    "is_active='true'",
                                    null,null,null,null);
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                // a user is exist in db, and is active yet
                cursor.moveToFirst();
                // The indexes follow the projection order above: index 0 is _id and is skipped,
                // and 1 through 11 map one-to-one onto the fields.
                active=cursor.getString(1);
                account=cursor.getString(2);
                password=cursor.getString(3);
                lastName=cursor.getString(4);
                firstName=cursor.getString(5);
                middleName=cursor.getString(6);
                suffix=cursor.getString(7);
                medicalGroup=cursor.getString(8);
                dept=cursor.getString(9);
                title=cursor.getString(10);
                phone=cursor.getString(11);
            }
            else
            {
                // no active user in db, fall back to the default field values
                resetFields(ctx);
            }
        }
        // If the cursor is null, no field is touched, and the caller gets back whatever account
        // was held before.
        db.close();
        dbHelper.close();

        return account;
    }

    public static String[] getRecordKeys()
    {
        return recordKeys;
    }

    public void setActive(String active)
    {
        this.active=active;
    }


    public void close()
    {
        if (this.dbHelper!=null)
        {
            this.dbHelper.close();
        }

    }

    public void setAccount(String account)
    {
        this.account=account;
    }

    /**
     * Inserts the staged profile as a new active row unless a row with the same account already
     * exists, in which case it returns false. The check is an exact, case-sensitive equals on
     * every row of the table.
     */
    public boolean addUser(final Context ctx)
    {
        boolean result=false;
        DatabaseHelper dbHelper=new DatabaseHelper(ctx);
        SQLiteDatabase db=dbHelper.getWritableDatabase();

        Cursor cursor = db.query("users", new String[]{"_id","account","password"}, null, null, null,
                                 null, null);
        while(cursor.moveToNext())
        {
            int id=cursor.getInt(0);
            String acc=cursor.getString(1);
            Log.d("P","P<-- query id:account = " +id+"|"+acc);

            // The staged account is the receiver here, so a null staged account would throw rather
            // than compare.
            if (this.account.equals(acc))
            {
                Log.d("P","P<- ["+this.account+"] is exist in database.");
                db.close();
                return false;
            }
        }

        // Middle name and suffix are not written, so a new row leaves those columns at the table's
        // defaults.
        ContentValues values =new ContentValues();
        values.put("is_active", "true");	// 現在的 User 一定為 active
        values.put("account", this.account);
        values.put("password", this.password);
        values.put("lastname", this.lastName);
        values.put("firstname", this.firstName);
        values.put("medical_group", this.medicalGroup);
        values.put("dept", this.dept);
        values.put("title", this.title);
        values.put("phone", this.phone);
        db.insert("users", null, values);
        db.close();

        dbHelper.close();

        // Deactivates every other row and rewrites this account's row, so the newly added user
        // becomes the only active one.
        updateUsers(ctx);
        result= true;

        return result;
    }

    public String getAccount()
    {
        return account;
    }


    public void setPassword(String password)
    {
        this.password=password;
    }

    /**
     * Uses the same filter as loadActiveAccount. A result above 1 means several rows are marked
     * active and loadActiveAccount would just take the first one.
     */
    public int countActive(final Context ctx)
    {
        int counts=0;
        DatabaseHelper dbHelper=new DatabaseHelper(ctx);
        SQLiteDatabase db=dbHelper.getReadableDatabase();

        Cursor cursor = db.query("users",new String[]{"_id"
                                                    , "is_active"
                                                    , "account"
                                                    , "password"
                                                    , "lastname"
                                                    , "firstname"
                                                    , "middlename"
                                                    , "suffix"
                                                    , "medical_group"
                                                    , "dept"
                                                    , "title"
                                                    , "phone",},
                                    "is_active='true'",
                                    null,null,null,null);
        if(cursor!=null)
        {
            counts=cursor.getCount();
            Logger.debug("P","P<--db_getPractitionerCounts count= "+counts );
        }
        db.close();
        dbHelper.close();

        return counts;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * A null or empty name becomes a fixed placeholder, so the stored last name is never empty.
     */
    public void setLastName(String lastName)
    {
        if ((lastName!=null) && (!lastName.isEmpty()))
            this.lastName=lastName;
        else
            this.lastName="未填寫";
    }

    public String getLastName()
    {
        return lastName;
    }


    /**
     * Makes the staged account the only active row. For rows (1,"a") and (2,"b") with account "b",
     * row 1 gets only is_active='false', while row 2 gets 'true' plus every staged field. Rows are
     * matched on their _id, not on the account.
     */
    public void updateUsers(final Context ctx)
    {
        DatabaseHelper dbHelper=new DatabaseHelper(ctx);
        SQLiteDatabase db=dbHelper.getWritableDatabase();

        Cursor cursor = db.query("users", new String[]{"_id","account"}, null, null, null,null, null);
        // On an empty table it closes its own connection first and delegates to addUser. addUser
        // inserts a row and calls back here, and that second pass finds the table non-empty, so
        // the recursion stops.
        if (cursor.getCount()==0)
        {
            db.close();
            dbHelper.close();
            addUser(ctx);
        }
        else
        {
            while(cursor.moveToNext())
            {
                int id=cursor.getInt(0);
                String acc=cursor.getString(1);
                ContentValues values =new ContentValues();
                // The stored account is the receiver, so a row with a null account would throw
                // here.
                if (acc.equals(this.account))
                {
                    values.put("is_active", "true");
                    values.put("account", this.account);
                    values.put("password", this.password);
                    values.put("lastname", this.lastName);
                    values.put("firstname", this.firstName);
                    values.put("medical_group", this.medicalGroup);
                    values.put("dept", this.dept);
                    values.put("title", this.title);
                    values.put("phone", this.phone);
                }
                else
                    values.put("is_active", "false");
                // The _id comes from the cursor as an int, so it is built into the where clause
                // directly and not passed as an argument.
                db.update("users", values, "_id="+id,null);
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Has the same null-or-empty fallback as setLastName.
     */
    public void setFirstName(String firstName)
    {
        if ((firstName!=null) && (!firstName.isEmpty()))
            this.firstName=firstName;
        else
            this.firstName="未填寫";
    }

    public String getFirstName()
    {
        return firstName;
    }


    public void setTitle(String title)
    {
        this.title=title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setDept(String dept)
    {
        this.dept=dept;
    }

    public String getSpare()
    {
        return spare;
    }

    public void setMedicalGroup(String medicalGroup)
    {
        this.medicalGroup=medicalGroup;
    }

    public String getDept()
    {
        return dept;
    }

    public void setPhone(String phone)
    {
        this.phone=phone;
    }

    public String getMedicalGroup()
    {
        return medicalGroup;
    }

    public void setExtra(String extra)
    {
        this.extra=extra;
    }

    public String getPhone()
    {
        return phone;
    }

    /**
     * Returns one column, named by keyName, from the first row whose account matches, or null when
     * nothing matches. keyName goes into the projection as is, so it must be a real column of
     * "users". The account is bound as a selection argument.
     */
    public static String getAccountValue(final Context ctx,String account,String keyName)
    {
        String value=null;
        DatabaseHelper dbHelper=new DatabaseHelper(ctx);
        SQLiteDatabase db=dbHelper.getReadableDatabase();

        Cursor cursor = db.query("users", new String[]{"_id",keyName}, "account=?", new String[]{String.valueOf(account)}, null,null, null);
        if (cursor!=null)
        {
            if (cursor.moveToFirst())
            {
                // The _id is read but not used; only the keyName column is returned.
                cursor.getInt(0);
                value=cursor.getString(1);

                Logger.debug("P","P<-- value=[" + value + "],  key=" + keyName);
            }
            cursor.close();
        }
        db.close();
        dbHelper.close();

        return value;
    }

}
