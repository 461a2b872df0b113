/*
 * Collects a new client's details for a chosen project unit, along with optional ID and PIN
 * documents, and submits them to a server through Volley. On view creation it binds the views,
 * fills the fixed dropdowns from local arrays and fetches lead names on getQueue, keeping a
 * name-to-id map that the Next button uses to resolve the chosen lead. ID and PIN files come back
 * from the document picker or the camera through onActivityResult, which stores each as a Uri and,
 * when it can be decoded, as a Bitmap. Next validates the form, then sends either a plain form
 * POST when nothing is attached or one multipart POST carrying both files. On success the reply is
 * saved in the client_info shared preferences, the host activity is notified through the listener,
 * and the activity's tab layout moves to its second tab.
 */
package com.qualator.demoalpha;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

import static android.app.Activity.RESULT_OK;

public class Fragment_New_Client extends Fragment{

    // Request queues
    RequestQueue queue, getQueue;

    //Custom Interface
    private Fragment_New_Client.Fragment_New_Client_Listener listener;
    /**
     * Implemented by the host activity: onAttach casts the context to this type and throws a
     * RuntimeException if the host doesn't implement it.
     */
    public interface Fragment_New_Client_Listener {
        /**
         * Called with the text "sent" when a submission's success reply arrives, before that reply
         * is parsed or saved.
         */
        void onInputBSent(CharSequence input);
    }

    //Spinner String lists
    String[] arr;
    /**
     * leadListArray is the list shown in both lead dropdowns: the server's "pick" text comes
     * first, then each lead's in_fname in the order the reply lists them.
     */
    ArrayList<String> leadListArray, leadnameArray, leadsaluteArray;

    // fragment arguments
    Bundle extras;

    // picked ID and PIN images
    Bitmap bitmap, bitmapPIN;

    /**
     * Maps each lead's in_fname to its in_id. Next looks up the lead field's current text here, so
     * any text that is not a fetched name, including the leading "pick" entry, yields null and
     * fails validation. If two leads share a name, the one listed later keeps its id.
     */
    Map<String, String> leadHashmap;

    /**
     * Dismissed on both outcomes of the lead fetch; it is created only when a context is available
     * at view creation.
     */
    ProgressDialog progressDialog;

    /**
     * The inflated root is also kept in the view field, because the response callbacks look up the
     * debug text view through it after onViewCreated has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_new_client,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the default night mode for the whole app to off, not only for this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        //queues for fragment
        if (getContext() != null) {
            // Two queues are used so that the lead fetch (getQueue) and the submissions (queue)
            // each run on their own Volley threads; onDestroyView cancels and stops both.
            queue = Volley.newRequestQueue(getContext());
            getQueue = Volley.newRequestQueue(getContext());
        }
        edt_KRA_PersonalDetails = view.findViewById(R.id.edt_KRA_PersonalDetails);
        //array lists for spinners
        leadListArray = new ArrayList<>();
        leadnameArray = new ArrayList<>();
        leadsaluteArray = new ArrayList<>();
        //leadHashmap
        leadHashmap = new HashMap<>();
        if (getContext() != null) {
            progressDialog = new ProgressDialog(getContext());
        }
        //progressDialog
        progressDialog.setCanceledOnTouchOutside(false);

        // The arguments must hold project_name and unit_name for the title, plus user_id,
        // project_id and unit_id, which every submission sends. A missing key makes getString
        // return null, which the concatenation shows as the text null.
        extras = getArguments();
        // getView() is non-null here because onCreateView has already returned the inflated root.
        titleText = getView().findViewById(R.id.titleText);
        titleText.setText(extras.getString("project_name")+"   Unit: "+extras.getString("unit_name"));
        buttonNext = getView().findViewById(R.id.btnNext_PersonalDetails);
        btnTakePicture = getView().findViewById(R.id.btnTakePicture);
        spinnerUnitState= getView().findViewById(R.id.spinnerUnit_State_PersonalDetails);
        spinnerSalute= getView().findViewById(R.id.spinner_Salute_PersonalDetails);
        spinnerSelectLead= getView().findViewById(R.id.spinner_SelectLead_MorePersonalDetails);
        spinner_salutes = getView().findViewById(R.id.spinner_salutes);
        spinner_leadnames = getView().findViewById(R.id.spinner_leadnames);
        btnUploadID = getView().findViewById(R.id.btnUploadID);

        //setup upload id and pin stuff
        btnUploadPIN = getView().findViewById(R.id.btnUploadPIN);
        btnTakePin = getView().findViewById(R.id.btnTakePin);

        textID_personal_details = getView().findViewById(R.id.textID_personal_details);
        textPIN_personal_details = getView().findViewById(R.id.textPIN_personal_details);

        imageIDFragmentPersonal = getView().findViewById(R.id.imageIDFragmentPersonal);
        imagePINFragmentPersonal = getView().findViewById(R.id.imagePINFragmentPersonal);

        // The lead fetch is asynchronous and fills the lead dropdowns only when its reply arrives;
        // setSpinner fills the unit state and salute dropdowns at once.
        initializeEdittexts();
        setSpinner();
        getSpinnerInfo();

        btnUploadID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachID();
            }
        });

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the camera permission is missing, this tap only requests it and starts
                // nothing, so the user has to tap again after granting it.
                if(callCameraPermissions()){
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A temp file is created and cameraUri set only when some app can handle the
                    // capture intent; the intent is started in either case.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        } if (photoFile != null) {
                            // getUriForFile throws IllegalArgumentException if no FileProvider
                            // with this authority covers the file's directory. cameraUri is copied
                            // into uri only when the camera result arrives, so a cancelled capture
                            // keeps the earlier ID choice.
                            cameraUri = FileProvider.getUriForFile(getActivity(),"com.qualator.demoalpha",photoFile);
                        }
                    }
                    // The intent carries no output Uri, so the camera returns only a small bitmap
                    // in the "data" extra, which the CAMERA_REQUEST branch of onActivityResult
                    // reads.
                    startActivityForResult(takePictureIntent,CAMERA_REQUEST);
                }
            }
        });

        btnTakePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the ID camera button, except that the file Uri goes to cameraUriPIN
                // and the result arrives under CAMERA_REQUEST_PIN.
                if(callPinCameraPermissions()){
                    Intent takePinPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePinPictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        } if (photoFile != null) {
                            cameraUriPIN = FileProvider.getUriForFile(getActivity(),"com.qualator.demoalpha",photoFile);
                        }
                    }
                    startActivityForResult(takePinPictureIntent,CAMERA_REQUEST_PIN);
                }
            }
        });

        btnUploadPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachPIN();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lead is resolved from the dropdown's text at the moment of the tap, so
                // hand-typed text works only if it equals a fetched in_fname exactly.
                lead_id = leadHashmap.get(spinner_leadnames.getText().toString());
                if(validate()){
                    // With no file picked and no photo taken, all four values are null and the
                    // plain form request is sent. If any one of them is set, the multipart upload
                    // runs instead and adds one part for each side that has a bitmap or a Uri.
                    if (bitmap == null && bitmapPIN == null && uri == null && uriPIN == null) {
                        sendClientInfo();
                    } else {
                        try {
                            // uploadBitmap throws IOException when a stored Uri can't be opened or
                            // read; the error is shown as a toast and no request is queued.
                            uploadBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(getContext(), "Enter all required fields!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    String user_id;
    String lead_id;


    /**
     * Returns true when CAMERA is already granted. Otherwise it requests the permission with
     * CAMERA_REQUEST as the request code and returns false.
     */
    private Boolean callCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // camera permission not granted, ask for it
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return false;
        }
        return true;
    }

    /**
     * Identical to callCameraPermissions except that CAMERA_REQUEST_PIN is passed as the
     * permission request code.
     */
    private Boolean callPinCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // camera permission not granted, ask for it
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_PIN);
            return false;
        }
        return true;
    }


    // attach any pdf, image or excel file (specify type in mimeTypes)
    private void attachID() {
        String[] mimeTypes =
                {"image/*", "application/pdf", "application/vnd.ms-excel"};

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent,1);
    }

    // attach any pdf, image or excel file (specify type in mimeTypes)
    private void attachPIN() {
        // Same as attachID, but the result comes back under request code 100, which
        // onActivityResult treats as the PIN.
        String[] mimeTypes =
                {"image/*", "application/pdf", "application/vnd.ms-excel"};

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent,100);
    }

    // globally declaring the filename
    String displayNamePIN;
    String displayName;
    // this will create our path for our new file
    private File createImageFile() throws IOException {
// Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ followed by the local time as yyyyMMdd_HHmmss and an underscore.
        // createTempFile then inserts random digits before ".jpg", so two calls within the same
        // second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir points to app-specific storage. If it returns null, createTempFile
        // falls back to the system temp directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Records the absolute path of the most recently created file.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // on activity results 1 is for ID and 100 is for PIN
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches by request code: 100 is a PIN from the picker, 1 is an ID from the picker,
        // CAMERA_REQUEST is an ID photo and CAMERA_REQUEST_PIN is a PIN photo. A result other than
        // RESULT_OK, such as a cancelled picker, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            pinSet = true;
            textPIN_personal_details.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                Toast.makeText(getContext(), "PIN PICKED", Toast.LENGTH_SHORT).show();
            }
            // uriPIN is kept even when the file is not an image, so the upload can still send its
            // raw bytes.
            uriPIN = data.getData();

            try {
                // getBitmap decodes the whole file. If it throws IOException, bitmapPIN becomes
                // null, the preview is hidden below, and the upload falls back to the bytes read
                // from uriPIN.
                bitmapPIN = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriPIN);
                imagePINFragmentPersonal.setImageBitmap(bitmapPIN);
                imagePINFragmentPersonal.setVisibility(View.VISIBLE);
                // If the decode produced no image, setImageBitmap leaves the view without a
                // drawable; the view is then hidden instead of being shown empty.
                if (imagePINFragmentPersonal.getDrawable() == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                bitmapPIN = null;
            }


            String uriString= uriPIN.toString();
            File myFilePIN = new File(uriString);

            Cursor cursor = null;
            displayNamePIN = null;
            if (uriString.startsWith("content://")) {
                try {
                    cursor = getActivity().getContentResolver().query(uriPIN, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayNamePIN = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                displayNamePIN = myFilePIN.getName();
            }
            if (bitmapPIN == null) {
                imagePINFragmentPersonal.setVisibility(View.GONE);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Mirrors the PIN branch, but writes uri, bitmap and displayName and updates the ID
            // label and preview.
            idSet = true;
            textID_personal_details.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                Toast.makeText(getContext(), "ID PICKED", Toast.LENGTH_SHORT).show();
            }
            uri = data.getData();

            try {
                // A PDF or Excel file that fails to decode here leaves bitmap null, and
                // getByteData then sends the file's raw bytes under a "pdf" name.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                imageIDFragmentPersonal.setImageBitmap(bitmap);
                imageIDFragmentPersonal.setVisibility(View.VISIBLE);
                if (imageIDFragmentPersonal.getDrawable() == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            String uriString = uri.toString();
            File myFile = new File(uriString);

            Cursor cursor = null;
            displayName = null;
            if (uriString.startsWith("content://")) {
                try {
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                displayName = myFile.getName();
            }
            if (bitmap == null) {
                imageIDFragmentPersonal.setVisibility(View.GONE);
            }

        }

        // this requests the camera to take a picture and show a thumbnail here
        else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            idSet = true;
            textID_personal_details.setVisibility(View.VISIBLE);
            if (data != null) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "ID PICKED", Toast.LENGTH_SHORT).show();
                }
                Log.d("sfsf", data.toString());
                // The "data" extra holds the small bitmap the camera returns when no output Uri is
                // given. That bitmap is what gets uploaded, because getByteData prefers bitmap
                // over uri.
                bitmap = (Bitmap) data.getExtras().get("data");
                // uri now points to the file created before the capture; uploadBitmap still opens
                // and reads it, but those bytes are used only if bitmap is null.
                uri = cameraUri;
                imageIDFragmentPersonal.setImageBitmap(bitmap);
                imageIDFragmentPersonal.setVisibility(View.VISIBLE);
                if (imageIDFragmentPersonal.getDrawable() == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
                if (bitmap == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
            } else {
                // A RESULT_OK with no Intent sets idSet and changes only the label text; the
                // stored image and Uri stay as they were.
                textID_personal_details.setText("Error");
            }
        } else if (requestCode == CAMERA_REQUEST_PIN && resultCode == RESULT_OK) {
            // Mirrors the ID camera branch, writing bitmapPIN and uriPIN and updating the PIN
            // label and preview.
            pinSet = true;

            textPIN_personal_details.setVisibility(View.VISIBLE);
            if (data != null) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "PIN PICKED", Toast.LENGTH_SHORT).show();
                }

                bitmapPIN = (Bitmap) data.getExtras().get("data");
                uriPIN = cameraUriPIN;
                imagePINFragmentPersonal.setImageBitmap(bitmapPIN);
                imagePINFragmentPersonal.setVisibility(View.VISIBLE);
                if (imagePINFragmentPersonal.getDrawable() == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
                if (bitmapPIN == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
            } else {
                textPIN_personal_details.setText("Error");
            }
        }
    }


    // Uploads the ID and PIN files together in one multipart request.
    private void uploadBitmap() throws IOException {

        // Read the picked ID and PIN files into bytes
        byte[] inputDataPDFPIN = new byte[0];
        // Both arrays start empty, so a side without a Uri contributes zero bytes. A side is read
        // only when its Uri is set; openInputStream throws FileNotFoundException, an IOException,
        // for a Uri it can't open.
        byte[] inputDataPDF = new byte[0];

        if(uriPIN!=null) {
            InputStream inputStreamPIN = getActivity().getContentResolver().openInputStream(uriPIN);
            inputDataPDFPIN = getBytes(inputStreamPIN);
            inputStreamPIN.close();
        }

        if(uri!=null) {
            InputStream inputStreamID = getActivity().getContentResolver().openInputStream(uri);
            inputDataPDF = getBytes(inputStreamID);
            inputStreamID.close();
        }
        // Both files are read fully into memory before the dialog appears and the request is
        // built.
        ProgressDialog progressDialogBitmap = new ProgressDialog(getActivity());
        progressDialogBitmap.setCanceledOnTouchOutside(false);
        progressDialogBitmap.setMessage("Submitting..");
        progressDialogBitmap.show();

        // The anonymous request reads these copies because an inner class can capture only
        // effectively final locals, and the arrays above are reassigned.
        byte[] finalInputDataID = inputDataPDF;
        byte[] finalInputDataPIN = inputDataPDFPIN;
        VolleyMulti volleyMultipartRequest = new VolleyMulti(Request.Method.POST, upload_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject JsonObject) {
                // On success the host is notified first, then the raw reply is shown in the debug
                // text view and saved under "info". "client_name" is added only if the reply has
                // it, and apply then writes in the background.
                listener.onInputBSent("sent");
                String dataResponseString = JsonObject.toString();
                TextView resp = view.findViewById(R.id.textdebugNewclient);
                resp.setText(dataResponseString);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor clink = sharedPreferences.edit();
                clink.putString("info", JsonObject.toString());
                try {
                    // A reply without client_name throws JSONException here. It is only logged, so
                    // "info" is still saved and the tab still switches.
                    clink.putString("client_name", JsonObject.getString("client_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                clink.apply();

                TabLayout tabLayout= getActivity().findViewById(R.id.tab_layout_SalesProcess);
                // Moves the activity's TabLayout to the tab at index 1 and then closes the dialog.
                // The activity must still be attached when the reply arrives.
                tabLayout.getTabAt(1).select();
                progressDialogBitmap.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogBitmap.dismiss();
                if (getContext() != null) {
                    // Order matters: in Volley, NoConnectionError is a subclass of NetworkError,
                    // so it is checked first to get the "No Network!" message. Error types not
                    // listed here show no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        })

        {


            // Sends the same eleven form fields as sendClientInfo. "lead" carries the id resolved
            // on Next, and client_type is the salute field's text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", extras.getString("user_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("client_name", edt_ClientName.getText().toString());
                params.put("client_unitid", extras.getString("unit_id"));
                params.put("client_type", spinner_salutes.getText().toString());
                params.put("client_email", edt_ClientEmail.getText().toString());
                params.put("client_phone", edt_ClientPhone.getText().toString());
                params.put("client_idno", edt_Client_ID.getText().toString());
                params.put("client_home", edt_ClientResidence.getText().toString());
                params.put("lead", lead_id);
                params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());
                return params;
            }

            // Builds one list of parts under the key pic[]. For each side, a decoded bitmap is
            // sent as PNG; otherwise the raw bytes read from its Uri are sent. All names share one
            // timestamp: with imagename 1234, an image ID and a PDF PIN give 1234.png and
            // 1234pdfpin.pdf.
            @Override
            protected Map<String, ArrayList<DataPart>> getByteData() {
                Map<String, ArrayList<DataPart>> params = new HashMap<>();

                // file names are the current time plus the type of the part
                ArrayList<DataPart> dataParts = new ArrayList<>();
                long imagename = System.currentTimeMillis();
                ContentResolver cr = getActivity().getContentResolver();

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                if(bitmap!=null) { //ID PICTURE PASSED
                    String extension = "png"; // getFileDataFromDrawable sends PNG bytes
                    dataParts.add(new DataPart(imagename + "." + extension, getFileDataFromDrawable(bitmap)));
                }
                else if(uri!=null){ //ID PDF PASSED
                    // The extension comes from the provider's MIME type, so application/pdf gives
                    // pdf. A type MimeTypeMap doesn't know yields a null extension, which the
                    // concatenation writes as the text null.
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    dataParts.add(new DataPart(imagename + "pdf" + "." + extension, finalInputDataID));
                }
                if(bitmapPIN!=null){ //PIN PICTURE PASSED
                    String extensionPIN = "png"; // getFileDataFromDrawable sends PNG bytes
                    dataParts.add(new DataPart(imagename + "pin" + "." + extensionPIN, getFileDataFromDrawable(bitmapPIN)));
                }
                else if(uriPIN!=null){ //PIN PDF PASSED
                    String extensionPIN = mime.getExtensionFromMimeType(cr.getType(uriPIN));
                    dataParts.add(new DataPart(imagename + "pdfpin" + "." + extensionPIN, finalInputDataPIN));
                }
                params.put("pic[]", dataParts);
                return params;
            }
        };
        // Volley retry policy with an initial timeout of zero, at most one retry, and a backoff
        // multiplier of 1.
        volleyMultipartRequest.setRetryPolicy(new
                DefaultRetryPolicy(0, 1, 1f));

        // queue is normally created in onViewCreated; it is created here only if that step had no
        // context.
        if (getContext() != null && queue == null) {
            queue = Volley.newRequestQueue(getContext());
        }
        // Clears the queue's response cache before each submission is added.
        queue.getCache().clear();
        queue.add(volleyMultipartRequest);

    }

    /**
     * Re-encodes the bitmap as PNG. Because PNG is lossless, the quality value of 80 has no
     * effect, and the output can be larger than the original file.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    // PDF CONVERTING METHODS START

    MainActivity activity;

    /**
     * Sends one file as a single part named "pic", together with the same form fields; its success
     * handler only clears the queue's cache. The content is opened through the activity field, and
     * the part's extension is taken from the MIME type of the uri field, not of pdffile.
     */
    private void uploadPDF(final String pdfname, Uri pdffile) {
        try {
            InputStream iStream = activity.getContentResolver().openInputStream(pdffile);
            // If opening or reading the file throws, the catch blocks below log it and no request
            // is queued.
            byte[] inputData = getBytes(iStream);
            iStream.close();

            VolleyMultipartRequestPdf volleyMultipartRequestpdf = new VolleyMultipartRequestPdf(Request.Method.POST, upload_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            queue.getCache().clear();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Only this first branch checks for a null context before showing its
                            // toast.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", extras.getString("user_id"));
                    params.put("project_id", extras.getString("project_id"));
                    params.put("client_name", edt_ClientName.getText().toString());
                    params.put("client_unitid", extras.getString("unit_id"));
                    params.put("client_type", spinner_salutes.getText().toString());
                    params.put("client_email", edt_ClientEmail.getText().toString());
                    params.put("client_phone", edt_ClientPhone.getText().toString());
                    params.put("client_idno", edt_Client_ID.getText().toString());
                    params.put("client_home", edt_ClientResidence.getText().toString());
                    params.put("lead", lead_id);
                    params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    long imagename = System.currentTimeMillis();
                    ContentResolver cr = activity.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    params.put("pic", new DataPart(imagename + "." + extension, inputData));
                    return params;
                }
            };

            volleyMultipartRequestpdf.setRetryPolicy(new
                    DefaultRetryPolicy(0, 1, 1f));

            if (getContext() != null && queue == null) {
                queue = Volley.newRequestQueue(getContext());
            }
            queue.add(volleyMultipartRequestpdf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1. Each write uses
     * only the len bytes that read returned, so a 2500-byte stream delivered in full chunks writes
     * 1024, 1024 and then 452 bytes. The stream is not closed here; callers close it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
    // PDF CONVERTING METHODS END


    // Sends the client details without any attachments
    private void sendClientInfo() {

        // Used when nothing is attached: a plain form POST of the same eleven fields to
        // sendClientsUrl, with a dialog that both outcomes dismiss.
        ProgressDialog progressDialogNor = new ProgressDialog(getActivity());
        progressDialogNor.setCanceledOnTouchOutside(false);
        progressDialogNor.setMessage("Submitting..");
        progressDialogNor.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, sendClientsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialogNor.dismiss();
                // The host is notified before the reply is parsed, so a reply that is not JSON
                // still reaches the host as "sent".
                listener.onInputBSent("sent");
                JSONObject jsonObject;
                try {
                    // If the reply is not JSON or lacks client_name, JSONException skips the rest:
                    // commit never runs, so nothing is saved, and the tab does not change.
                    jsonObject = new JSONObject(response);

                    TextView resp = view.findViewById(R.id.textdebugNewclient);
                    resp.setText(jsonObject.toString());

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor clink = sharedPreferences.edit();
                    clink.putString("info", jsonObject.toString());
                    clink.putString("client_name", jsonObject.getString("client_name"));
                    // commit writes synchronously, so both values are stored before the tab switch
                    // below.
                    clink.commit();


                    TabLayout tabLayout= getActivity().findViewById(R.id.tab_layout_SalesProcess);
                    tabLayout.getTabAt(1).select();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogNor.dismiss();
                VolleyErrorToast.show(getContext(), error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", extras.getString("user_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("client_name", edt_ClientName.getText().toString());
                params.put("client_unitid", extras.getString("unit_id"));
                params.put("client_type", spinner_salutes.getText().toString());
                params.put("client_email", edt_ClientEmail.getText().toString());
                params.put("client_phone", edt_ClientPhone.getText().toString());
                params.put("client_idno", edt_Client_ID.getText().toString());
                params.put("client_home", edt_ClientResidence.getText().toString());
                params.put("lead", lead_id);
                params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(0, 1, 1f));

        queue.add(stringRequest);
    }

    // fills the unit state and salute spinners
    private void setSpinner() {
        // Index 0 of both arrays is the "Select" prompt. The unit state spinner is filled here but
        // is not read by any submission in this class.
        String[] unitStates = {"Select", "OPEN", "BLOCKED"};
        if (getContext() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1, unitStates);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUnitState.setAdapter(adapter);

            String[] salutes = {"Select", "Mr", "Mrs", "Ms", "Co", "Dr", "Rev", "Bp", "Prof"};
            ArrayAdapter<String> adapterSalute = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1, salutes);
            adapterSalute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSalute.setAdapter(adapterSalute);
            // One adapter backs both the salute spinner and the salute text field; that field's
            // text is sent as client_type.
            spinner_salutes.setAdapter(adapterSalute);
        }
    }

    private void initializeEdittexts() {
        edt_UnitPrice = getView().findViewById(R.id.edt_unitPrice_PersonalDetails);
        edt_ClientName = getView().findViewById(R.id.edt_Name_PersonalDetails);
        edt_ClientEmail = getView().findViewById(R.id.edt_Email_PersonalDetails);
        edt_ClientPhone = getView().findViewById(R.id.edt_Phone_PersonalDetails);
        edt_Client_ID = getView().findViewById(R.id.edt_ID_PersonalDetails);
        edt_ClientResidence = getView().findViewById(R.id.edt_Residence_PersonalDetails);
        edt_KinName = getView().findViewById(R.id.edt_NextOfKin_Name_PersonalDetails);
        edt_KinRelation = getView().findViewById(R.id.edt_NextOfKin_Relationship_PersonalDetails);
        edt_KinEmail = getView().findViewById(R.id.edt_NextOfKin_Email_PersonalDetails);
        edt_KinPhone = getView().findViewById(R.id.edt_NextOfKin_Phone_PersonalDetails);
        edtPurchaserAdv = getView().findViewById(R.id.edt_Advocate_MorePersonalDetails);
        edt_WorkPlace = getView().findViewById(R.id.edt_WorkPlace_MorePersonalDetails);
        edt_WorkPhone = getView().findViewById(R.id.edt_WorkPhone_MorePersonalDetails);
        edt_WorkTitle = getView().findViewById(R.id.edt_WorkTitle_MorePersonalDetails);
        edt_WorkAddress = getView().findViewById(R.id.edt_P_OBOX_MorePersonalDetails);
        edt_WorkCode = getView().findViewById(R.id.edt_CODE_MorePersonalDetails);
        edt_WorkTown = getView().findViewById(R.id.edt_Town_MorePersonalDetails);
        edt_WorkCountry = getView().findViewById(R.id.edt_Country_MorePersonalDetails);
        edt_ContactName = getView().findViewById(R.id.edt_ContactName_MorePersonalDetails);
        edt_ContactEmail = getView().findViewById(R.id.edt_ContactEmail_MorePersonalDetails);
        edt_ContactPhone = getView().findViewById(R.id.edt_ContactPhone_MorePersonalDetails);
    }

    /**
     * Returns false and marks each empty field when the client name, email, phone or ID number is
     * empty, or when no lead id was resolved. Unit price is marked when empty only inside this
     * branch, so an empty unit price never blocks submission on its own.
     */
    private boolean validate() {

        if (edt_ClientName.getText().toString().isEmpty() || edt_ClientEmail.getText().toString().isEmpty() ||
                edt_ClientPhone.getText().toString().isEmpty()|| edt_Client_ID.getText().toString().isEmpty()||
                lead_id == null) {
            if(edt_ClientName.getText().toString().isEmpty()){
                edt_ClientName.setError("Can't Be Empty");
            }
            if(edt_ClientEmail.getText().toString().isEmpty()){
                edt_ClientEmail.setError("Can't Be Empty");
            }
            if(edt_ClientPhone.getText().toString().isEmpty()){
                edt_ClientPhone.setError("Can't Be Empty");
            }
            if(edt_UnitPrice.getText().toString().isEmpty()){
                edt_UnitPrice.setError("Can't Be Empty");
            }
            if(edt_Client_ID.getText().toString().isEmpty()){
                edt_Client_ID.setError("Can't Be Empty");
            }
            if(lead_id == null){
                spinner_leadnames.setError("Can't be empty");
            }

            return false;
        }
        if(!Patterns.EMAIL_ADDRESS.matcher(edt_ClientEmail.getText().toString().replaceAll("\\s", "")).matches()){
            if (getContext() != null) {
                Toast.makeText(getContext(), "Enter Right Email", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    private void getSpinnerInfo() {

        // POSTs with no parameters on getQueue. The reply must have a top-level "pick" string and
        // a "leads" object whose "myleads" array holds objects with in_fname and in_id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "sales/get_spinner_info.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //Getting the first string for pick client
                    JSONArray jsonArray = jsonObject.getJSONObject("leads")
                            .getJSONArray("myleads");
                    // Example: a reply with pick "Choose" and myleads [{in_fname:"Ann",
                    // in_id:"7"}] gives the dropdown list [Choose, Ann] and the map {Ann=7}.
                    // Choosing Ann sets lead_id to 7; choosing Choose gives null.
                    leadListArray.add(jsonObject.getString("pick"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject lead = jsonArray.getJSONObject(i);
                        leadListArray.add(lead.getString("in_fname"));
                        leadHashmap.put(lead.getString("in_fname"), lead.getString("in_id"));
                    }

                    try {
                        arr = leadListArray.toArray(new String[leadListArray.size()]);
                        if (getContext() != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                    android.R.layout.simple_list_item_1, arr);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // One adapter backs both the lead spinner and the lead text field that
                            // Next reads.
                            spinnerSelectLead.setAdapter(adapter);
                            spinner_leadnames.setAdapter(adapter);
                        }
                    } catch (NullPointerException ec) {
                    }

                } catch (JSONException e) {
                    // A missing key or a reply that is not JSON lands here before any adapter is
                    // set, which leaves both lead dropdowns empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                return param;
            }
        };
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(0, 1, 1f));
        // Runs on getQueue, separate from the submission queue.
        getQueue.add(stringRequest);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs before onViewCreated, so listener is set before any submission can call it.
        if (context instanceof Fragment_New_Client.Fragment_New_Client_Listener) {
            listener = (Fragment_New_Client.Fragment_New_Client_Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentAListener");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a screen that is gone, and the queues' threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
        getQueue.cancelAll(request -> true);
        getQueue.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroyView runs before this and cancels every queued request, so no success callback
        // is left to call the cleared listener.
        listener = null;
    }


    /**
     * Set by onActivityResult from a picker result or, for photos, from the camera file Uri. Both
     * stay null until a result arrives, and a non-null value sends Next to the multipart upload.
     */
    Uri uri,uriPIN;
    // the camera's file, taken up as the ID or PIN only once the camera answers with a picture
    Uri cameraUri, cameraUriPIN;
    ImageView imagePINFragmentPersonal,imageIDFragmentPersonal;

    //Request Codes
    private static final int CAMERA_REQUEST = 101;
    /**
     * The pickers use the literal codes 1 and 100. These two codes must stay distinct from those
     * and from each other, because onActivityResult tells the four results apart only by code;
     * they are also used as permission request codes.
     */
    private static final int CAMERA_REQUEST_PIN = 102;

    //textview for title of new Client
    TextView titleText;

    // declares views for buttons and spinners
    Button buttonNext;
    MaterialButton btnTakePicture, btnUploadID, btnUploadPIN, btnTakePin;

    TextView textID_personal_details, textPIN_personal_details;
    Spinner spinnerSalute, spinnerUnitState, spinnerSelectLead;


    View view;

    // EditTexts for personal details
    EditText edt_UnitPrice, edt_ClientName, edt_ClientEmail, edt_ClientPhone, edt_Client_ID,
            edt_ClientResidence,edtPurchaserAdv;

    // EditTexts for next of kin
    EditText edt_KinName, edt_KinRelation, edt_KinEmail, edt_KinPhone;

    // EditTexts for work and contact details
    EditText edt_WorkPlace, edt_WorkPhone, edt_WorkTitle, edt_WorkAddress, edt_WorkCode, edt_WorkTown, edt_WorkCountry;
    EditText edt_ContactName, edt_ContactEmail, edt_ContactPhone;


    // EditText for more personal details
    EditText edt_KRA_PersonalDetails;
    /**
     * AutoCompleteTextViews used as dropdowns. Their current text, not a selected index, is what
     * gets sent as client_type and looked up for the lead.
     */
    AutoCompleteTextView spinner_salutes,spinner_leadnames;

    // server endpoints
    private String upload_URL = CentralizedCompanyUrls.getResponseData() + "sales/uploadID.php?apicall=uploadpic";
    /**
     * All endpoints share the base returned by CentralizedCompanyUrls.getResponseData(); the lead
     * fetch builds its get_spinner_info.php URL inline.
     */
    String sendClientsUrl = CentralizedCompanyUrls.getResponseData() + "sales/set_client_info.php";

    String getleadsUrl = CentralizedCompanyUrls.getResponseData() + "sales/get_lead_names.php";



    //flags
    boolean pinSet = false, idSet = false;
    /**
     * Absolute path of the last temp file createImageFile made; it is overwritten by each camera
     * tap that creates a file.
     */
    String currentPhotoPath;
}
