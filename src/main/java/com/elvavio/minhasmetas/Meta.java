package com.elvavio.minhasmetas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * Data holder for a goal, plus static helpers. Each helper opens a new BD for the single operation
 * it performs.
 */
public class Meta {
    // Identificador da meta
    private int    id              = 0;

    // Identificador da categoria onde a meta está
    private Integer id_categoria   = 0;

    // Nome ou título da meta
    private String  nome           = "";

    // Caminho da imagem para esta meta
    private String  imagem         = "";

    // Prazo final para conclusão desta meta
    private long    prazo          = System.currentTimeMillis();

    // Data de criação desta meta
    private long    data_criacao   = System.currentTimeMillis();

    // Indicador (0 ou 1) para saber se esta meta foi arquivada
    private int     arquivado      = 0;

    /**
     * Métodos Getter e Setter
     *
     * Métodos para setar e recuperar os dados
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Integer rather than int because archiving sets the category to null.
     */
    public Integer getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(Integer id_categoria) {
        this.id_categoria = id_categoria;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public long getPrazo() {
        return prazo;
    }

    public void setPrazo(long prazo) {
        this.prazo = prazo;
    }

    public long getData_criacao() {
        return data_criacao;
    }

    public void setData_criacao(long data_criacao) {
        this.data_criacao = data_criacao;
    }

    /**
     * Returns the 0/1 flag as an int, not a boolean.
     */
    public int isArquivado() {
        return arquivado;
    }

    public void setArquivado(int arquivado) {
        this.arquivado = arquivado;
    }

    /**
     * Método getMetas
     *
     * Este método é utilizado para recuperar todas as metas
     * de uma determinada categoria e retornar esta lista
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param id_categoria (Categoria pela qual se pretende recuperar as metas)
     * @return lstMeta (Lista com as metas da categoria referida)
     */
    public static List<Meta> getMetas(Context context, int id_categoria) {
        BD banco = new BD(context);
        List<Meta> lstMeta = banco.readMeta(id_categoria);
        return lstMeta;
    }

    /**
     * Método estático getAllMetas
     *
     * Este método é utilizado para recuperar todas as metas
     * cadastradas e retornar esta lista
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @return lstMeta (Lista com as metas cadastradas)
     */
    public static List<Meta> getAllMetas(Context context) {
        BD banco = new BD(context);
        List<Meta> lstMeta = banco.readAllMeta();
        return lstMeta;
    }

    /**
     * Método estático getMetasArquivadas
     *
     * Este método é utilizado para recuperar todas as metas
     * arquivadas e retornar esta lista
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @return lstMeta (Lista com as metas arquivadas)
     */
    public static List<Meta> getMetasArquivadas(Context context) {
        BD banco = new BD(context);
        List<Meta> lstMeta = banco.readMetaArquivada();
        return lstMeta;
    }

    /**
     * Método adicionaMeta
     *
     * Este método é utilizado para iniciar a activity responsável pelo
     * assistente de criação de metas
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param id_categoria (ID da categoria corrente)
     */
    public static void adicionaMeta(Context context, int id_categoria) {
        // Blocks creation when the count is at least the maximum. For example, with a maximum of
        // 20, twenty existing goals show the dialog and nineteen open the wizard.
        if (getAllMetas(context).size() > context.getResources().getInteger(R.integer.numero_maximo_metas)-1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.metas_dialog_titulo));
            builder.setMessage(context.getString(R.string.metas_dialog_mensagem) + " " +
                    context.getResources().getInteger(R.integer.numero_maximo_metas) + " " +
                    context.getString(R.string.metas_dialog_mensagem_03));
            // The empty listener only closes the dialog.
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // Chamando a activity responsável por criar a meta
            Intent intencao = new Intent(context, Ac_Assistente_Meta.class);

            // Passa o ID da categoria corrente para a activity
            intencao.putExtra("id_categoria", id_categoria);

            // Executando o código para chamar a activity responsável
            context.startActivity(intencao);
        }
    }

    /**
     * Método salvaMeta
     *
     * Este método é utilizado para incluir uma nova meta
     * no banco de dados
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param meta (Objeto meta com os dados referentes a meta que será salvo)
     * @return (Status que indica o sucesso da operação de inclusão no banco de dados
     * e retornar o ID gerado para a nossa meta)
     */
    public static int salvaMeta(Context context, Meta meta) {
        // Cria um objeto de acesso ao banco de dados
        BD bd = new BD(context);
        // Returns whatever insertMeta returns.
        return bd.insertMeta(meta);
    }

    /**
     * Método getOneMeta
     *
     * Este método é utilizado para recuperar uma meta específica
     * através do seu ID de referência
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param id_meta (ID do objeto de meta que se pretende recuperar)
     * @return meta (Objeto meta referente ao ID recebido)
     */
    public static Meta getOneMeta(Context context, int id_meta) {
        BD banco = new BD(context);
        Meta meta = banco.readOneMeta(id_meta);
        return meta;
    }

    /**
     * Método excluirMeta
     *
     * Este método serve para fazer a exclusão permamente de uma
     * Meta específica do banco de dados do aplicativo
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param meta (Objeto da meta a ser excluída)
     */
    public static void excluirMeta(Context context, Meta meta) {
        // The row is deleted first, then the image file. An empty path skips the file step. The
        // toast is shown in every case.
        BD bd = new BD(context);
        // Faz a exclusão da meta do banco de dados
        bd.deleteMeta(meta);

        // Remove o arquivo da imagem
        if (!"".equals(meta.getImagem())) {
            File imgFile = new File(meta.getImagem());
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
        Toast.makeText(context, context.getString(R.string.meta_removida), Toast.LENGTH_SHORT).show();
    }

    /**
     * Método arquivarMeta
     *
     * Este método serve para arquivar uma meta no banco de dados
     * e desmarca-la da categoria atual
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param meta (Objeto da meta a ser arquivada)
     * @return (true se a meta foi arquivada)
     */
    public static boolean arquivarMeta(Context context, Meta meta) {
        boolean boolRetorno = false;
        // Same limit rule as adicionaMeta, applied to the archived goals and their own maximum.
        if (getMetasArquivadas(context).size() > context.getResources().getInteger(R.integer.numero_maximo_metas_arquivo)-1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.metas_dialog_titulo_arquivo));
            builder.setMessage(context.getString(R.string.metas_dialog_mensagem_arquivo) + " " +
                    context.getResources().getInteger(R.integer.numero_maximo_metas_arquivo) + " " +
                    context.getString(R.string.metas_dialog_mensagem_03));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        else {
            // Arquiva a meta
            meta.setArquivado(1);
            // Detaches the goal from its category, so it no longer matches its former category id.
            meta.setId_categoria(null);

            // Salva as alterações no banco de dados
            updateMeta(context, meta);

            Toast.makeText(context, context.getString(R.string.meta_arquivada), Toast.LENGTH_SHORT).show();
            boolRetorno = true;
        }
        return boolRetorno;
    }

    /**
     * Método updateMeta
     *
     * Este método é utilizado para salvar os dados de uma meta
     * no banco de dados, caso exista, com os dados informados
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param meta (Objeto meta com os dados referentes a meta que será salvo)
     */
    public static void updateMeta(Context context, Meta meta) {
        // Abre interface para acesso ao banco de dados
        BD bd = new BD(context);
        bd.updateMeta(meta);
    }

    /**
     * Método estático calculaDiasRestantes
     *
     * Este método serve para calcular quantos dias faltam para o prazo final
     * e retornar este resultado
     *
     * @param timemillis (Tempo final definido para a meta)
     * @return diasRestantes (Quantidades de dias restantes para a meta)
     */
    public static int calculaDiasRestantes(long timemillis) {

        // Variável de retorno de quantos dias faltam para a data final
        int diasRestantes = 0;
        int dataAtual;
        int dataVencimento;

        // A zero or negative deadline yields 0.
        if (timemillis > 0) {
            // Integer division by 86,400,000 ms gives whole UTC days since the epoch, so the
            // result counts UTC day boundaries, not local ones. For example, now at 100,000,000 ms
            // (day 1) and a deadline at 300,000,000 ms (day 3) give 2.
            dataAtual = (int)(System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS);
            dataVencimento = (int)(timemillis/DateUtils.DAY_IN_MILLIS);

            diasRestantes = dataVencimento - dataAtual;

            // A deadline today or already past returns 0, never a negative number.
            if (diasRestantes < 1) {
                diasRestantes = 0;
            }
        }

        // Devolvendo a quantidade de dias restantes à chamada deste método
        return diasRestantes;
    }
}
